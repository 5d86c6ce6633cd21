/*
 * Turns JSON arrays parsed with fastjson, or single values, into fragments of a URL-encoded form
 * body whose keys carry bracketed indices written as %5B and %5D, as in imagelist[0][title]. Every
 * string value passes through StrToEncode, which applies UTF-8 URLEncoder form encoding. Each
 * fragment except the one from ProductNameBuild begins with "&", so callers join them by plain
 * concatenation. The list builders return null instead of "" when their array yields nothing.
 */
package com.talveto.penzai.tools;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {

    /**
     * URLEncoder uses form encoding, so a space becomes "+" and "/" becomes %2F; null comes back
     * only if the charset were unsupported, which UTF-8 never is in Java.
     */
    public static String StrToEncode(String value) {
        String toEncode = null;

        try {
            toEncode = URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return toEncode;

    }

    /**
     * Maps "" and the text "null" to "" and returns any other string unchanged; like
     * Common.IsEmpty, it needs a non-null argument.
     */
    public static String getAttrStr(String str) {
        String rtn = "";
        if (!Common.IsEmpty(str)) {
            rtn = str;
        }
        return rtn;
    }

    /**
     * Expects objects with id, serverimg and title, and the bracket index is the array position.
     * For [{"id":"-1","serverimg":"a.jpg","title":"t"}] the result is
     * &imagelist%5B0%5D%5Bisdefault%5D=1&imagelist%5B0%5D%5Bimage%5D=a.jpg&imagelist%5B0%5D%5Btitle%5D=t.
     */
    public static String setImagesList(String imagesList) {
        //&imagelist%5B0%5D%5Bid%5D=1110&imagelist%5B0%5D%5Bisdefault%5D=1&imagelist%5B0%5D%5Bimage%5D=upload%5C%2Fgoods%5C%2F20170426%5C%2F1493172624VC9vH3t6.jpg&imagelist%5B0%5D%5Btitle%5D=11
        StringBuffer tt_value = new StringBuffer();

        Log.d("setImagesList", imagesList);
        JSONArray jsonArray1 = JSONArray.parseArray(imagesList);
        for (int i = 0; i < jsonArray1.size(); i++) {
            JSONObject jsonObject = jsonArray1.getJSONObject(i);
            String id = jsonObject.getString("id");
            // Entries whose id is empty or "-1" get no id key at all, so only their image and
            // title fields go out.
            if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
                //非新图,需要json原有的id
                tt_value.append("&imagelist%5B" + i + "%5D%5Bid%5D=" + StrToEncode(jsonObject.getString("id")));
            }
            if (i == 0) {
                //默认的都设置第一张.
                tt_value.append("&imagelist%5B" + i + "%5D%5Bisdefault%5D=" + StrToEncode("1"));
            }

            String image = "&imagelist%5B" + i + "%5D%5Bimage%5D=" + StrToEncode(jsonObject.getString("serverimg"));
            String title = "&imagelist%5B" + i + "%5D%5Btitle%5D=" + StrToEncode(jsonObject.getString("title"));
            tt_value.append(image);
            tt_value.append(title);
        }
        // An empty array appends nothing and yields null, so callers must test for null before
        // concatenating, or the text "null" lands in the body.
        if (tt_value.length() > 0) {
            return tt_value.toString();
        } else {
            return null;
        }
    }

    /**
     * Reads the image field rather than serverimg and sends neither id nor isdefault, giving two
     * keys per entry under supplierimages.
     */
    public static String setSupplierPhotoList(String imagesList) {
        StringBuffer tt_value = new StringBuffer();

        Log.d("setSupplierPhotoList", imagesList);
        JSONArray jsonArray1 = JSONArray.parseArray(imagesList);
        for (int i = 0; i < jsonArray1.size(); i++) {
            JSONObject jsonObject = jsonArray1.getJSONObject(i);
            String image = "&supplierimages%5B" + i + "%5D%5Bimage%5D=" + StrToEncode(jsonObject.getString("image"));
            String title = "&supplierimages%5B" + i + "%5D%5Btitle%5D=" + StrToEncode(jsonObject.getString("title"));
            tt_value.append(image);
            tt_value.append(title);
        }
        if (tt_value.length() > 0) {
            return tt_value.toString();
        } else {
            return null;
        }
    }

    /**
     * 拼接产品图片URL参数
     */
    public static String setProductPhotoList(String imagesList) {
        StringBuffer tt_value = new StringBuffer();


        JSONArray jsonArray = JSONArray.parseArray(imagesList);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonOBject = jsonArray.getJSONObject(i);

            String image = "&images%5B" + i + "%5D%5Bimage%5D=" + StrToEncode(jsonOBject.getString("image"));
            tt_value.append(image);
        }
        if (tt_value.length() > 0) {
            return tt_value.toString();
        } else {
            return null;
        }
    }

    /**
     * Writes five keys per entry under baseList, in the order bName, bAdd, area, lat, lng.
     */
    public static String setBaseList(String baseList) {
        StringBuffer tt_value = new StringBuffer();

        Log.d("setBaseList",baseList);
        JSONArray jsonArray1 = JSONArray.parseArray(baseList);
        for (int i = 0; i < jsonArray1.size(); i++) {
            JSONObject jsonObject = jsonArray1.getJSONObject(i);

            String bName = "&baseList%5B" + i + "%5D%5BbName%5D=" + StrToEncode(jsonObject.getString("bName"));
            tt_value.append(bName);

            String bAdd = "&baseList%5B" + i + "%5D%5BbAdd%5D=" + StrToEncode(jsonObject.getString("bAdd"));
            String area = "&baseList%5B" + i + "%5D%5Barea%5D=" + StrToEncode(jsonObject.getString("area"));
            String lat = "&baseList%5B" + i + "%5D%5Blat%5D=" + StrToEncode(jsonObject.getString("lat"));
            String lng = "&baseList%5B" + i + "%5D%5Blng%5D=" + StrToEncode(jsonObject.getString("lng"));
            tt_value.append(bAdd);
            tt_value.append(area);
            tt_value.append(lat);
            tt_value.append(lng);
        }
        if (tt_value.length() > 0) {
            return tt_value.toString();
        } else {
            return null;
        }
    }

    /**
     * Applies the same id rule as setImagesList under the enterpriseImages key, but marks no entry
     * as isdefault.
     */
    public static String setTemplateImagesList(String imagesList) {
        StringBuffer tt_value = new StringBuffer();

        Log.d("setImagesList", imagesList);
        JSONArray jsonArray1 = JSONArray.parseArray(imagesList);
        for (int i = 0; i < jsonArray1.size(); i++) {
            JSONObject jsonObject = jsonArray1.getJSONObject(i);
            String id = jsonObject.getString("id");
            if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
                //非新图,需要json原有的id
                tt_value.append("&enterpriseImages%5B" + i + "%5D%5Bid%5D=" + StrToEncode(jsonObject.getString("id")));
            }

            String image = "&enterpriseImages%5B" + i + "%5D%5Bimage%5D=" + StrToEncode(jsonObject.getString("serverimg"));
            String title = "&enterpriseImages%5B" + i + "%5D%5Btitle%5D=" + StrToEncode(jsonObject.getString("title"));
            tt_value.append(image);
            tt_value.append(title);
        }
        if (tt_value.length() > 0) {
            return tt_value.toString();
        } else {
            return null;
        }
    }

    /**
     * This is the only builder here without a leading "&", so it suits the first field of a body;
     * placed later, the caller must add the separator.
     */
    public static String ProductNameBuild(int idx,String pn){
        //productlist[0][productName]=111
        String tt_value = "productlist%5B" + idx + "%5D%5BproductName%5D=" + StrToEncode(pn);

        return tt_value;
    }

    /**
     * The int is appended as decimal digits, which need no encoding, so StrToEncode is skipped.
     */
    public static String ParentIdBuild(int idx,int proClass){
        //&productlist[0][parentClass]=2900
        String tt_value = "&productlist%5B" + idx + "%5D%5BparentClass%5D=" + proClass;

        return tt_value;
    }

    /**
     * idx picks the product and jdx the attribute within it; NameAttrBuild, V1AttrBuild,
     * V2AttrBuild, PPAttrBuild and DwAttrBuild share this key shape and differ only in the last
     * bracketed name.
     */
    public static String NameAttrBuild(int idx,int jdx,String nameAttr){
        //&productlist[0][ppAttr][0][name]=颜色
        String tt_value = "&productlist%5B" + idx + "%5D%5BppAttr%5D%5B" + jdx + "%5D%5Bname%5D=" + StrToEncode(nameAttr);

        return tt_value;
    }

    public static String V1AttrBuild(int idx,int jdx,String v1){
        //&productlist[0][ppAttr][0][v1]=123
        String tt_value = "&productlist%5B" + idx + "%5D%5BppAttr%5D%5B" + jdx + "%5D%5Bv1%5D=" + StrToEncode(v1);

        return tt_value;
    }

    public static String V2AttrBuild(int idx,int jdx,String v2){
        //&productlist[0][ppAttr][0][v2]=123
        String tt_value = "&productlist%5B" + idx + "%5D%5BppAttr%5D%5B" + jdx + "%5D%5Bv2%5D=" + StrToEncode(v2);

        return tt_value;
    }

    public static String PPAttrBuild(int idx,int jdx,String pp){
        //&productlist[0][ppAttr][0][pp]=123
        String tt_value = "&productlist%5B" + idx + "%5D%5BppAttr%5D%5B" + jdx + "%5D%5Bpp%5D=" + StrToEncode(pp);

        return tt_value;
    }

    /**
     * Non-ASCII text is percent-encoded byte by byte from UTF-8, so a character such as 下 becomes
     * %E4%B8%8B.
     */
    public static String DwAttrBuild(int idx,int jdx,String dw){
        //&productlist[0][ppAttr][0][dw]=下[1]
        String tt_value = "&productlist%5B" + idx + "%5D%5BppAttr%5D%5B" + jdx + "%5D%5Bdw%5D=" + StrToEncode(dw);

        return tt_value;
    }


}
