/*
 * A horizontal two-cell row of small grey text, plus static helpers that lay out JSON attribute
 * lists inside a caller's container. setPpAttr and setPPAttrToString put two entries in each row.
 * They reuse existing child rows by index, create and append a row only when none exists at that
 * index, and hide leftover rows with GONE, so repeated calls on one container recycle views.
 * AddTiemAndAddr and AddContectAndAddr clear the container and add one fixed row. CustomPPAttr
 * only appends plain LinearLayout rows, so its output must not share a container with the
 * recycling helpers, whose casts expect SmallPpAttrLinear children.
 */
package com.talveto.penzai.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveto.penzai.httputils.GsonJsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.talveto.penzai.tools.Common.GsonJsonString;
import static com.talveto.penzai.tools.Common.IsEmpty;
import static com.talveto.penzai.tools.Common.StringToAsString;

/**
 * Built only in code through the single Context constructor; without a (Context, AttributeSet)
 * constructor it cannot be inflated from XML.
 */
public class SmallPpAttrLinear extends LinearLayout {

    private TextView mTextLeft = null ;
    private TextView mTextRight = null ;

    /**
     * Interpreted as sp through COMPLEX_UNIT_SP; CustomPPAttr reuses it for its cells.
     */
    private static final int TEXT_SIZE = 10;
    private static final String TEXT_COLOR = "#ff999999";// 字体颜色

    /**
     * JSON keys read by setPPAttrToString; they are mutable statics, so reassigning one changes
     * the key every later call reads.
     */
    public static String PPATTR_NAME = "name";
    public static String PPATTR_V1 = "v1";
    public static String PPATTR_V2 = "v2";
    public static String PPATTR_DW = "dw"; //单位
    public static String PPATTR_PP = "pp";

    public SmallPpAttrLinear(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        mTextLeft = new TextView(getContext());
        mTextLeft.setTextColor(Color.parseColor(TEXT_COLOR));
        mTextLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);


        mTextRight = new TextView(getContext());
        mTextRight.setTextColor(Color.parseColor(TEXT_COLOR));
        mTextRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);

        // Width 0 with weight 1 on both cells splits the row evenly whatever the text length; the
        // right cell's 4 px left margin is the gap between them.
        LinearLayout.LayoutParams paramsLeft = new LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLeft.setMargins(0,2,0,2);
        paramsLeft.weight = 1 ;
        LinearLayout.LayoutParams paramsRight = new LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRight.setMargins(4,2,0,2);
        paramsRight.weight = 1 ;
        addView(mTextLeft,paramsLeft);
        addView(mTextRight,paramsRight);
    }

    public void setTextLeft(String s){
        mTextLeft.setText(s);
    }
    public void setTextRight(String s){
        mTextRight.setText(s);
    }

    /**
     * Every array element must be a JSON object, or getAsJsonObject throws, and every child
     * already in linearLayout must be a SmallPpAttrLinear, or the cast throws.
     */
    public static void setPpAttr(Context context, LinearLayout linearLayout, JsonArray jsonArray, String jsonKeyName, String jsonKeyV1, String jsonKeyV2, String jsonKeyDw){
        // 只保留 V1 非空的属性
        JsonArray jsonArrayV1NonEmpty = new JsonArray();
        int nPropIndex = 0;
        // Filtering first keeps the pairing dense: with five entries where one has an empty v1,
        // four remain and fill exactly two rows with no blank cell.
        for(int i = 0 ; i < jsonArray.size(); i++){
            JsonObject poSubObj = jsonArray.get(i).getAsJsonObject();
            String s1 = GsonJsonUtil.optString(poSubObj.get(jsonKeyV1),"");
            if(TextUtils.isEmpty(s1)) continue ;
            jsonArrayV1NonEmpty.add(poSubObj);
        }

        int nNumAddedLay = 0;

        for (nPropIndex = 0; nPropIndex < jsonArrayV1NonEmpty.size(); ) {
            // getChildAt returns null past the last child, which is how the loop knows it must
            // create a new row instead of reusing one.
            SmallPpAttrLinear ssLay = (SmallPpAttrLinear) linearLayout.getChildAt(nNumAddedLay);
            if(ssLay == null)
                ssLay = new SmallPpAttrLinear(context);
            // A row hidden by the trailing loop of an earlier, longer call must be made visible
            // again when reused.
            ssLay.setVisibility(View.VISIBLE);
            JsonObject poSubObj = jsonArrayV1NonEmpty.get(nPropIndex).getAsJsonObject();
            String s1 = GsonJsonUtil.optString(poSubObj.get(jsonKeyName),"");
            s1 += "：";
            // The literal "&nbsp;" is stripped because the text is set as plain text, not parsed
            // as HTML.
            String v1 = GsonJsonUtil.optString(poSubObj.get(jsonKeyV1),"").replace("&nbsp;","");
            String v2 = GsonJsonUtil.optString(poSubObj.get(jsonKeyV2),"").replace("&nbsp;","");
            // The unit follows only a range: v1 "3", v2 "5", dw "cm" gives "name：3~5cm", while v1
            // "3" alone gives "name：3" with no unit.
            if (!IsEmpty(v1) && !IsEmpty(v2))
                s1 += (v1 + "~" + v2+GsonJsonUtil.optString(poSubObj.get(jsonKeyDw),""));
            else if(!IsEmpty(v1)){
                s1 += v1;
            }

            ssLay.setTextLeft(s1);
            nPropIndex++;
            if(nPropIndex > jsonArray.size())
                break;
            // When the count is odd, the last row's right cell is cleared, so a reused row drops
            // its old right text.
            if(nPropIndex < jsonArrayV1NonEmpty.size()) {
                JsonObject poSubObj2 = jsonArrayV1NonEmpty.get(nPropIndex).getAsJsonObject();
                String sRight = GsonJsonUtil.optString(poSubObj2.get(jsonKeyName), "");
                sRight += "：";
                String v1Right = GsonJsonUtil.optString(poSubObj2.get(jsonKeyV1), "").replace("&nbsp;", "");
                String v2Right = GsonJsonUtil.optString(poSubObj2.get(jsonKeyV2), "").replace("&nbsp;", "");
                if (!IsEmpty(v1Right) && !IsEmpty(v2Right))
                    sRight += (v1Right + "~" + v2Right + StringToAsString(poSubObj2, jsonKeyDw));
                else if(!IsEmpty(v1Right)){
                    sRight += v1Right;
                }
                ssLay.setTextRight(sRight);
            } else {
                ssLay.setTextRight("");
            }

            // Only freshly created rows lack a parent; adding a reused row again would throw
            // IllegalStateException.
            if(ssLay.getParent()==null)
            {
                linearLayout.addView(ssLay, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            nPropIndex++;
            nNumAddedLay++;
        }
        // Rows beyond those filled are kept but set to GONE, so a later call with more entries can
        // reuse them.
        while(nNumAddedLay < linearLayout.getChildCount()){
            SmallPpAttrLinear ssLay = (SmallPpAttrLinear) linearLayout.getChildAt(nNumAddedLay);
            if(ssLay != null)
                ssLay.setVisibility(View.GONE);
            nNumAddedLay ++;
        }
    }
    /**
     * Same pairing as setPpAttr but over the raw string with fixed keys and no filtering, so an
     * entry with empty v1 shows just "name:"; getAsJsonArray throws if the parsed value is not an
     * array.
     */
    public static void setPPAttrToString(Context context, LinearLayout linearLayout, String pp){
        JsonArray jsonArray = GsonJsonUtil.parse(pp).getAsJsonArray();
        int nPropIndex = 0;
        int nNumAddedLay = 0;
        for (nPropIndex = 0; nPropIndex < jsonArray.size();) {
            SmallPpAttrLinear ssLay = (SmallPpAttrLinear) linearLayout.getChildAt(nNumAddedLay);
            if(ssLay == null)
                ssLay = new SmallPpAttrLinear(context);
            ssLay.setVisibility(View.VISIBLE);
            JsonObject poSubObj = jsonArray.get(nPropIndex).getAsJsonObject();
            String s1 = GsonJsonUtil.optString(poSubObj.get(PPATTR_NAME),"");
            // ASCII colon here, whereas setPpAttr uses the full-width "：".
            s1 += ":";
            String v1 = GsonJsonUtil.optString(poSubObj.get(PPATTR_V1),"").replace("&nbsp;","");
            String v2 = GsonJsonUtil.optString(poSubObj.get(PPATTR_V2),"").replace("&nbsp;","");
            if (!IsEmpty(v1) && !IsEmpty(v2))
                s1 += (v1 + "~" + v2+GsonJsonUtil.optString(poSubObj.get(PPATTR_DW),""));
            else if(!IsEmpty(v1)){
                s1 += v1;
            }

            ssLay.setTextLeft(s1);
            nPropIndex ++ ;
            // An odd count ends here. The row is still added and counted so the trailing loop does
            // not hide it. Its right cell is cleared.
            if(nPropIndex >= jsonArray.size()) {
                // 最后一行只有左侧数据，也要显示出来
                ssLay.setTextRight("");
                if(ssLay.getParent()==null)
                {
                    linearLayout.addView(ssLay, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                nNumAddedLay++;
                break;
            }
            JsonObject poSubObj2 = jsonArray.get(nPropIndex).getAsJsonObject();
            String sRight = GsonJsonUtil.optString(poSubObj2.get(PPATTR_NAME),"");
            sRight += ":";
            String v1Right = GsonJsonUtil.optString(poSubObj2.get(PPATTR_V1),"").replace("&nbsp;","");
            String v2Right = GsonJsonUtil.optString(poSubObj2.get(PPATTR_V2),"").replace("&nbsp;","");
            if (!IsEmpty(v1Right) && !IsEmpty(v2Right))
                sRight += (v1Right + "~" + v2Right+StringToAsString(poSubObj2,PPATTR_DW));
            else if(!IsEmpty(v1Right)){
                sRight += v1Right;
            }
            ssLay.setTextRight(sRight);
            if(ssLay.getParent()==null)
            {
                linearLayout.addView(ssLay, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            nPropIndex ++;
            nNumAddedLay++;
        }
        // Leftover rows from a longer earlier call are hidden, not removed.
        while(nNumAddedLay < linearLayout.getChildCount()){
            SmallPpAttrLinear ssLay = (SmallPpAttrLinear) linearLayout.getChildAt(nNumAddedLay);
            if(ssLay != null)
                ssLay.setVisibility(View.GONE);
            nNumAddedLay ++;
        }
    }

    public static void AddTiemAndAddr(Context context,LinearLayout linearLayout,JsonObject jsonObject){
        // Clearing first means each call replaces the container's contents rather than adding to
        // them.
        linearLayout.removeAllViews();
        LinearLayout linearLayout1  = new LinearLayout(context) ;
        linearLayout1.setOrientation(HORIZONTAL);

        TextView time = new TextView(context);
        TextView Addr = new TextView(context);

        time.setTextColor(Color.parseColor("#a3a3a3"));
        time.setTextSize(12);
        // Width 0 with weight 0.5 on each view splits the row into equal halves; setTextSize(12)
        // uses sp by default.
        time.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,0.5f));

        Addr.setTextSize(12);
        Addr.setTextColor(Color.parseColor("#a3a3a3"));
        Addr.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,0.5f));

        // Keeps only the first 10 characters of updateDate; a shorter value shows whole.
        String updateDate = StringToAsString(jsonObject,"updateDate");
        time.setText("更新:"+updateDate.substring(0, Math.min(10, updateDate.length())));
        // Province and city names are joined with no separator.
        Addr.setText("所在地:"+StringToAsString(jsonObject,"provinceName")+StringToAsString(jsonObject,"cityName"));

        linearLayout1.addView(time);
        linearLayout1.addView(Addr);
        linearLayout.addView(linearLayout1);
    }

    public static void AddContectAndAddr(Context context,LinearLayout linearLayout,JsonObject jsonObject){
        linearLayout.removeAllViews();
        LinearLayout linearLayout1  = new LinearLayout(context) ;
        // Vertical orientation stacks the contact line above the address line.
        linearLayout1.setOrientation(VERTICAL);

        TextView contact = new TextView(context);
        TextView Addr = new TextView(context);

        contact.setTextColor(Color.parseColor("#a3a3a3"));
        contact.setTextSize(12);
        contact.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Addr.setTextSize(12);
        Addr.setTextColor(Color.parseColor("#a3a3a3"));
        Addr.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contact.setText("联系方式:"+StringToAsString(jsonObject,"contactMobile"));
        Addr.setText("联系地址:"+StringToAsString(jsonObject,"enterpriseAddress"));

        linearLayout1.addView(contact);
        linearLayout1.addView(Addr);
        linearLayout.addView(linearLayout1);

    }
    //动态添加布局
    public static void CustomPPAttr(Context context, LinearLayout linearLayout,String jsonResult){

        // Nothing is removed first, so each call appends more rows under any already in the
        // container.
        JsonArray jsonElements = GsonJsonUtil.parse(jsonResult).getAsJsonArray();

        if (jsonElements!=null && jsonElements.size()>0){
            double jsonSize = jsonElements.size();
            // Two entries per row, rounded up: five entries give ceil(2.5) = 3 rows, the last
            // holding one entry.
            int count = (int) Math.ceil(jsonSize / 2);
            int jsonSizes = jsonElements.size();
            TextView tvR1[] = new TextView[jsonSizes];
            TextView tvR2[] = new TextView[jsonSizes];

            LinearLayout[] linears = new LinearLayout[jsonSizes];// 判断有几个LinearLayout

            LinearLayout.LayoutParams params;
            for (int i = 0; i <count; i++) {// 每行两条数据
                linears[i] = new LinearLayout(context);// 让个个LinearLayout初始化

                // One params object is shared by both cells of a row, giving each width 0 and
                // weight 1 so they split the row evenly.
                params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvR1[i] = new TextView(context);
                tvR2[i] = new TextView(context);

                tvR1[i].setTextColor(Color.parseColor("#ff999999"));
                tvR2[i].setTextColor(Color.parseColor("#ff999999"));

                tvR1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                tvR2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);


                params.setMargins(0,2,0,2);
                params.weight = 1 ;

                // Row i shows elements 2i and 2i+1.
                int l = 2 * i;
                JsonObject je1 = getObj(jsonElements, l);


                String name1 = GsonJsonString(je1,"name");
                String reply1 = GsonJsonString(je1,"reply");
                String str=String.format("%s:%s", name1,reply1);
                // For "价格" (price) only the reply is coloured red; for "备注" (remark) the whole
                // line is; Html.fromHtml turns the font tags into coloured spans.
                if (name1.equals("价格")){
                    str=name1+":"+"<font color=\"#f20f20\">"+reply1+"</font>";
                }else if(name1.equals("备注")){
                   str= "<font color=\"#f20f20\">"+str+"</font>";
                }

                tvR1[i].setText(Html.fromHtml(str));

                // With an odd count the last row's right cell gets no text but is still added,
                // keeping the left cell at half width.
                if (l + 1 < jsonElements.size()){
                    JsonObject je2 = getObj(jsonElements, l + 1);
                    String name2 = GsonJsonString(je2,"name");
                    String reply2 = GsonJsonString(je2,"reply");
                    String str2=name2+":"+reply2;
                    if (name2.equals("价格")){
                        str2=name2+":"+"<font color=\"#f20f20\">"+reply2+"</font>";
                    }else if(name2.equals("备注")){
                        str2= "<font color=\"#f20f20\">"+str2+"</font>";
                    }
                    tvR2[i].setText(Html.fromHtml(str2));
                }

                linears[i].addView(tvR1[i], params);
                linears[i].addView(tvR2[i], params);
                linearLayout.addView(linears[i]);
            }
        }

    }

    /**
     * The index must be below jsonArray.size(), and the element must be a JSON object, or
     * getAsJsonObject throws.
     */
    public static JsonObject getObj(JsonArray jsonArray,int index){
        return jsonArray.get(index).getAsJsonObject();
    }
}
