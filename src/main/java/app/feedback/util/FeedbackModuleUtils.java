/*
 * Fills the module fields of a feedback JSON object from a chosen FeedbackModule, and opens
 * ChooseModuleActivity so the user can pick a module or problem from a list. insertModule chooses
 * the moduleBase, moduleSecond, moduleThird and problem slots by the module's depth, and writes
 * the text "null" into each unused slot. Both launchers send the same three extras and the same
 * request code, so the caller's onActivityResult handles a pick the same way whichever launcher
 * opened the chooser.
 */
package app.feedback.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jalnenor.userfeedback.activities.ChooseModuleActivity;
import com.jalnenor.userfeedback.bean.FeedbackModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackModuleUtils {
    public static final String tag = "feedback_" + FeedbackModuleUtils.class.getSimpleName();


    /**
     * Eight categories in this declared order, so ordinal() runs from 0 for the system and bottom
     * layer to 7 for more system features.
     */
    public enum ModuleType {
        MOUDEL_TYPE_SYSTEM_BOTTOM_LAYER,//系统和底层
        MOUDEL_TYPE_NETWORK,//网络
        MOUDEL_TYPE_MEDIA,//媒体
        MOUDEL_TYPE_COMMUNICATION_SERVICE,//通讯和服务
        MOUDEL_TYPE_SYSTEM_TOOL,//系统工具
        MOUDEL_TYPE_DESTOP_SETTINGS,//桌面和设置
        MOUDEL_TYPE_SYSTEM_HARDWARE,//系统硬件
        MOUDEL_TYPE_SYSTEM_MORE //更多系统功能
    }

    //构建模块方法
    public static void insertModule(JSONObject jsonObject, FeedbackModule module, boolean isListProblem) {
        try {
            // Only depths 0, 1 and 2 have a case; any other depth writes no keys.
            switch (module.depth) {
                case 0:
                    jsonObject.put("moduleBase", module.submitValue);
                    // Unused levels get the four-letter string "null", not JSONObject.NULL, so
                    // each of these keys exists as text.
                    jsonObject.put("moduleSecond", "null");
                    jsonObject.put("moduleThird", "null");
                    // The problem key is written only when the list holds problems; otherwise it
                    // is left out rather than set to "null".
                    if(isListProblem){
                        jsonObject.put("problem", "null");
                    }
                    break;
                case 1:
                    // At depth 1 the module is the second level, so its parent's value comes from
                    // submitValueBase and its own value goes in moduleSecond.
                    jsonObject.put("moduleBase",  module.submitValueBase);
                    jsonObject.put("moduleSecond",  module.submitValue);
                    jsonObject.put("moduleThird", "null");
                    if(isListProblem){
                        jsonObject.put("problem", "null");
                    }
                    break;

                case 2:
                    // At depth 2, isProblem picks the slot for the module's own value: true puts
                    // it in problem and moduleThird becomes "null", false puts it in moduleThird
                    // and problem becomes "null".
                    if (isListProblem) {
                            if(module.isProblem){
                                jsonObject.put("moduleBase",  module.submitValueBase);
                                jsonObject.put("moduleSecond", module.submitValueSecond);
                                jsonObject.put("moduleThird", "null");
                                jsonObject.put("problem", module.submitValue);
                            }else {

                                jsonObject.put("moduleBase",  module.submitValueBase);
                                jsonObject.put("moduleSecond", module.submitValueSecond);
                                jsonObject.put("moduleThird", module.submitValue);
                                jsonObject.put("problem", "null");

                            }
                    } else {
                            // Without a problem list, a depth-2 problem module's own value is not
                            // written: moduleThird gets "null" and no problem key is added.
                            if(module.isProblem){
                                jsonObject.put("moduleBase",  module.submitValueBase);
                                jsonObject.put("moduleSecond", module.submitValueSecond);
                                jsonObject.put("moduleThird", "null");
                            }else {
                                jsonObject.put("moduleBase",  module.submitValueBase);
                                jsonObject.put("moduleSecond", module.submitValueSecond);
                                jsonObject.put("moduleThird", module.submitValue);
                            }

                    }
                    break;

            }
        } catch (Exception e) {
            // Any exception, such as one from a null module, is logged and swallowed; keys already
            // put stay in the object.
            Log.e(tag, "insertModule error. message: " + e.getMessage());
        }
    }


    /**
     * 启动{@link ChooseModuleActivity}的方法
     *
     * @param module   此实例为所设置的问题
     */
    public static void startChooseModuleActivity(Activity activity,FeedbackModule module,int moduleFeedbackType) {
        // The module's children become the list to choose from, and its isListProblem flag tells
        // the chooser whether they are problems or sub-modules.
        Intent intent = new Intent(activity, ChooseModuleActivity.class);
        intent.putExtra("moduleFeedbackType", moduleFeedbackType);
        //true代表子模块为问题，相反则子模块为子模块
        intent.putParcelableArrayListExtra("moduleList", module.children); //子模块列表
        intent.putExtra("moduleChildProblem", module.isListProblem); //子模块所属父模块是否为问题
        activity.startActivityForResult(intent, 2020);
    }

    /**
     * 根据所传Activty和模块列表，打开ChooseModuleAcivity
     */
    public static void startChooseModuleActivityWithList(Activity activity, ArrayList<FeedbackModule> moduleList,int moduleFeedbackType) {
        Intent intent = new Intent(activity, ChooseModuleActivity.class);
        intent.putExtra("moduleFeedbackType", moduleFeedbackType);
        //true代表子模块为问题，相反则子模块为子模块
        intent.putParcelableArrayListExtra("moduleList", moduleList); //子模块列表
        // A list passed in directly is always treated as sub-modules, never as problems.
        intent.putExtra("moduleChildProblem", false); //子模块所属父模块是否为问题

        activity.startActivityForResult(intent, 2020);
    }



}
