/*
 * Records one usage event of one of three kinds (a startup, a widget click on a page, or a
 * download result with a breakdown value), each stamped with the local calendar day it was
 * created.
 */
package com.daltavio.cn.bqyy.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class clickRemember {

    int Location = 0;
    String PageName = "";
    String WidgetName = "";
    /**
     * Kept as strings and left at "0" unless the two-string constructor sets them.
     */
    String DownloadSuccess = "0";
    String Breakdown = "0";
    String createDate = "";
    int STARTUP = 0;

    public clickRemember(int startup){
        STARTUP = startup;
        createDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public clickRemember(int location,String pageName,String widgetName){
        this.Location  = location;
        this.PageName  = pageName;
        this.WidgetName = widgetName;

        createDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public clickRemember(String downloadSuccess,String breakdown){
        DownloadSuccess = downloadSuccess;
        Breakdown = breakdown;
        createDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
