package com.talveto.penzai;

import android.support.v4.content.FileProvider;

/**
 * 自定义的ContentProvider
 */
public class MyFileProvider extends FileProvider {
}
