/*
 * Holds process-wide static lists of management, user and alarm models plus a language-restart
 * flag that starts true.
 */
package com.lansavel.smartee.Adapter;

import java.util.ArrayList;

public class Setting {

    public static ArrayList<ListManagement_Model> listManagement_models = new ArrayList<>();
    public static ArrayList<ListUserManage_Model> listUserManage_models  = new ArrayList<>();
    public static ArrayList<ListAlarm_Model> listAlarm_models  = new ArrayList<>();


    public static boolean restartForLanguage = true;

}
