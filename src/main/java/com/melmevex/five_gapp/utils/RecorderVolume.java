/*
 * Records microphone audio into a temporary ".amr" file on external storage. The constructor
 * checks whether storage is mounted, takes its root directory and configures the MediaRecorder
 * fully, so startRecorder only prepares and starts and stopRecorder only stops and releases. A
 * missing card is reported with a toast at start time rather than in the constructor.
 */
package com.melmevex.five_gapp.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

// 录音到SD卡上的临时文件
public class RecorderVolume
{
    private MediaRecorder recorder = null; //音频录制处理对象
    private File SDPathDir = null; //存储的路径
    private File tempFile = null; //临时的音频录制文件
    private Context mContext = null;
    private boolean isSDCardExit; //是否存在SD卡 
	
    public RecorderVolume(Context __mContext)
    {
    	// 上下文对象
    	mContext = __mContext;
    	// 是否存在SD卡
 		isSDCardExit = Environment.getExternalStorageState().equals(
 				android.os.Environment.MEDIA_MOUNTED);
 		// 存在SD卡
 		if (isSDCardExit)
 		{
 			// 取得存储的路径
 			SDPathDir = Environment.getExternalStorageDirectory(); 
 		}
 		// 初始化录音
 		initRecorder();
    }
    
    // 初始化录音
    private void initRecorder() 
    { 
    	// 实例化媒体录制对象
    	recorder = new MediaRecorder();
    	// 设置音频的来源于麦克风
    	recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
    	// MediaRecorder needs source, then output format, then encoder, then output file before
    	// prepare; another order throws IllegalStateException.
    	recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); 
    	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
    	// 创建音频存储临时文件
    	try 
    	{
			// With no card mounted SDPathDir is null and createTempFile uses the default temporary
			// directory; a generated part goes between "tempFile" and ".amr".
			tempFile = File.createTempFile("tempFile", ".amr", SDPathDir);
			// 设置输出的文件
			recorder.setOutputFile(tempFile.getAbsolutePath());
		} catch (IOException e) 
		{
			e.printStackTrace();
		} 
    }
    
    // 开始录音
    private void startRecorder() 
    { 
    	try 
		{
    		// The recorder is configured either way, but recording only begins with a mounted
    		// card.
    		if (!isSDCardExit)
    		{
    			Toast.makeText(mContext, "have no SD Card", Toast.LENGTH_LONG).show();
    		}else
    		{
    			// 准备后开始录制
    			recorder.prepare();
    			recorder.start(); 
    		}
		} catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		} 
    }
    
    //停止录音
    private void stopRecorder() 
    { 
		if (recorder != null) 
		{
			recorder.stop(); 
			recorder.release(); 
			// Cleared after release so a later stopRecorder call does nothing.
			recorder = null; 
		}
    }
}
