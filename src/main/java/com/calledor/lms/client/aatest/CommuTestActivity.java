/*
 * Test screen that wires up twenty buttons and reacts to clicks by identity. The first button
 * uploads a fixed user record with a local picture in a background task and logs the parsed reply.
 * The second opens a list page in the app's web view. All other buttons have empty branches.
 * Button fields are filled in onCreate before any click can reach onClick.
 */
package com.calledor.lms.client.aatest;

import android.annotation.SuppressLint;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.communication.ResponseMsg;
import android.enhance.wzlong.utils.FileUtil;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.NetWorkUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;

import java.io.File;

/**
 * Silences lint's NewApi and ResourceAsColor checks for the whole class.
 */
@SuppressLint({"NewApi", "ResourceAsColor" })
public class CommuTestActivity extends LearnMateActivity implements View.OnClickListener
{
    // One field per button so onClick can compare the clicked view by reference; each is assigned
    // in onCreate.
    private Button test_btn_01;
    private Button test_btn_02;
    private Button test_btn_03;
    private Button test_btn_04;
    private Button test_btn_05;
    private Button test_btn_06;
    private Button test_btn_07;
    private Button test_btn_08;
    private Button test_btn_09;
    private Button test_btn_10;
    private Button test_btn_11;
    private Button test_btn_12;
    private Button test_btn_13;
    private Button test_btn_14;
    private Button test_btn_15;
    private Button test_btn_16;
    private Button test_btn_17;
    private Button test_btn_18;
    private Button test_btn_19;
    private Button test_btn_20;
    
    /** (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base activity's onCreate runs first so its setup is in place before this screen's
        // layout is inflated.
        super.onCreate(savedInstanceState);
        // Must precede the findViewById calls; before the layout is set they return null and
        // setOnClickListener would throw.
        setContentView(R.layout.commu_test);
        
        // Each button is looked up by its own id and given this activity as listener, so every
        // click lands in onClick.
        test_btn_01 = (Button)findViewById(R.id.test_btn_01_id);
        test_btn_01.setOnClickListener(this);

        test_btn_02 = (Button)findViewById(R.id.test_btn_02_id);
        test_btn_02.setOnClickListener(this);
        
        test_btn_03 = (Button)findViewById(R.id.test_btn_03_id);
        test_btn_03.setOnClickListener(this);
        
        test_btn_04 = (Button)findViewById(R.id.test_btn_04_id);
        test_btn_04.setOnClickListener(this);
        
        test_btn_05 = (Button)findViewById(R.id.test_btn_05_id);
        test_btn_05.setOnClickListener(this);
        
        test_btn_06 = (Button)findViewById(R.id.test_btn_06_id);
        test_btn_06.setOnClickListener(this);
        
        test_btn_07 = (Button)findViewById(R.id.test_btn_07_id);
        test_btn_07.setOnClickListener(this);
        
        test_btn_08 = (Button)findViewById(R.id.test_btn_08_id);
        test_btn_08.setOnClickListener(this);
        
        test_btn_09 = (Button)findViewById(R.id.test_btn_09_id);
        test_btn_09.setOnClickListener(this);
        
        test_btn_10 = (Button)findViewById(R.id.test_btn_10_id);
        test_btn_10.setOnClickListener(this);
        
        test_btn_11 = (Button)findViewById(R.id.test_btn_11_id);
        test_btn_11.setOnClickListener(this);
        
        test_btn_12 = (Button)findViewById(R.id.test_btn_12_id);
        test_btn_12.setOnClickListener(this);
        
        test_btn_13 = (Button)findViewById(R.id.test_btn_13_id);
        test_btn_13.setOnClickListener(this);
        
        test_btn_14 = (Button)findViewById(R.id.test_btn_14_id);
        test_btn_14.setOnClickListener(this);
        
        test_btn_15 = (Button)findViewById(R.id.test_btn_15_id);
        test_btn_15.setOnClickListener(this);
        
        test_btn_16 = (Button)findViewById(R.id.test_btn_16_id);
        test_btn_16.setOnClickListener(this);
        
        test_btn_17 = (Button)findViewById(R.id.test_btn_17_id);
        test_btn_17.setOnClickListener(this);
        
        test_btn_18 = (Button)findViewById(R.id.test_btn_18_id);
        test_btn_18.setOnClickListener(this);
        
        test_btn_19 = (Button)findViewById(R.id.test_btn_19_id);
        test_btn_19.setOnClickListener(this);
        
        test_btn_20 = (Button)findViewById(R.id.test_btn_20_id);
        test_btn_20.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Views are matched by reference, not by id, so only the exact instances stored in
        // onCreate match; any other view passes through every branch and nothing happens.
        if (v == test_btn_01)
        {
            // Builds the picture path from the SD card main directory plus a Pictures sub-folder;
            // the string concatenation adds no separator between the two parts.
            final File file = new File(FileUtil.getSdCardMainDirectory() + "Pictures" + File.separator + "应用图片_108.png");
            // When the picture is absent the click does nothing: no request, no log, no message.
            if (file.exists())
            {
                // Runs the upload off the UI thread; doInBackground returns the parsed reply and
                // onPostExecute receives it on the UI thread.
                AsyncTask<Void, Void, ResponseMsg> task = new AsyncTask<Void, Void, ResponseMsg>()
                {
                    @Override
                    protected ResponseMsg doInBackground(Void... params)
                    {
                        // Starts as null so the catch block can replace it with a failure reply.
                        ResponseMsg responseMsg = null;
                        try
                        {
                            // The base URL comes from SystemConfig under TEST_SERVER_URL_CONFIG
                            // with a fallback address passed in, and the save path is appended to
                            // it. The body map is built from two parallel arrays, so key i pairs
                            // with value i; the photo is passed as the File itself, next to fixed
                            // sample values for the other fields.
                            String requestString = NetWorkUtil.requestService(SystemConfig.getSystemConfig("TEST_SERVER_URL_CONFIG", "http://192.168.1.101:8080/") + "web_test/user/user!save.action", 
                                                                              null, 
                                                                              MapUtil.getMap(new String[] {"clientType", "name", "sex", "age", "photoFile", "remark" }, 
                                                                                             new Object[] {1, "奥巴马_3", '男', 55, file, "美国现任总统_3"}), 
                                                                              true);
                            // The raw response text is mapped onto ResponseMsg through JSON.
                            responseMsg = JsonUtil.jsonToBean(requestString, ResponseMsg.class);
                            
                        } catch (Exception e)
                        {
                            // Any exception from the request or the parse is logged here instead
                            // of escaping the background thread.
                            LogUtil.e(e, "Save user info failred.\n");
                            // Replaces the result with a ResponseMsg built from null, code 1 and a
                            // failure message, so a failed request still reaches onPostExecute as
                            // an object.
                            responseMsg = new ResponseMsg(null, 1, "添加/修改用户失败！");
                        }
                        // Handed to onPostExecute on the UI thread.
                        return responseMsg;
                    }

                    /* (non-Javadoc)
                     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
                     */
                    @Override
                    protected void onPostExecute(ResponseMsg result)
                    {
                        // Serialises the reply back to JSON only for the log; the screen itself
                        // does not change.
                        LogUtil.i(JsonUtil.beanToJson(result));
                    }
                };
                // Schedules the task and returns at once.
                task.execute();
                // Logged right after scheduling, so this line normally appears before the result
                // log.
                LogUtil.i("1开始测试……");
            }
        } else if (v == test_btn_02)
        {
            // Opens the web view screen with a title, a list URL built from the same config key
            // and its own fallback, and fixed flag and null arguments.
            IntentUtil.jumpToWebViewActivity(this, 
                                             "查看图片", 
                                             SystemConfig.getSystemConfig("TEST_SERVER_URL_CONFIG", "http://192.168.1.140:8080/") + "web_test/user/user!list.action", 
                                             false, 
                                             false, 
                                             null, 
                                             null, 
                                             true);
        } else if (v == test_btn_03)
        {
            
        } else if (v == test_btn_04)
        {
            
        } else if (v == test_btn_05)
        {
            
        } else if (v == test_btn_06)
        {
            
        } else if (v == test_btn_07)
        {
            
        } else if (v == test_btn_08)
        {
            
        } else if (v == test_btn_09)
        {
            
        } else if (v == test_btn_10)
        {
            
        } else if (v == test_btn_11)
        {
            
        } else if (v == test_btn_12)
        {
            
        } else if (v == test_btn_13)
        {
            
        } else if (v == test_btn_14)
        {
            
        } else if (v == test_btn_15)
        {
            
        } else if (v == test_btn_16)
        {
            
        } else if (v == test_btn_17)
        {
            
        } else if (v == test_btn_18)
        {
            
        } else if (v == test_btn_19)
        {
            
        } else if (v == test_btn_20)
        {
            
        }
    }
}
