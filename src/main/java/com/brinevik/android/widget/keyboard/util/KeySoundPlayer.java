/*
 * Plays a key-press sound from a SoundPool. load must be called before play: it opens the asset
 * key_pressed_sound.mp3 and marks the player ready when loading completes. play is ignored until
 * then.
 */
package com.brinevik.android.widget.keyboard.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * 按键音播放器
 */
public class KeySoundPlayer {
	
	private Context context=null;
	private SoundPool soundPool = null;
	//播放的id
	private int streamId ;
	//判断是否加载完成
	private boolean loaded = false;
	
	/**
	 * Construction only stores the context; nothing can play until load has finished.
	 */
	public KeySoundPlayer(Context context) {
		this.context=context;
	}
	
	/**
	 * 加载声音文件
	 */
	public void load(){
        //SoundPool(int maxStreams，int streamType，int srcQuatity)
        //第一个参数：int maxStreams：SoundPool对象的最大并发流数
        //第二个参数：int streamType：AudioManager中描述的音频流类型
        //第三个参数：int srcQuality：采样率转换器的质量。目前没有效果。使用0作为默认值。
    	soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // If the asset cannot be opened, the error is only printed and loaded stays false, so play
        // does nothing.
        try {
        	//加载assets目录中的音乐文件获得音乐文件的afd
			AssetFileDescriptor afd = this.context.getAssets().openFd("key_pressed_sound.mp3");
			// play refers to this sample by the fixed ID 1, not by the value returned here.
			soundPool.load(afd, 1);
			//监听音频是否加载完毕
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                	 //表示音频加载完毕
                    loaded = true;
                }
            });
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * 播放声音
	 */
	public void play(){
		// 声音没有加载完成
		if(!loaded){
			return;
		}
		//第一个参数：传入播放声音ID的加载ID
        //第二个参数：leftVolume  左声道音量设置。0.0零音量1.0最大音量
		//第三个参数：rightVolume  右声道音量设置。0.0零音量1.0最大音量
		//第四个参数：priority  流的优先级，值越大优先级高，影响当同时播放数量超出了最大支持数时SoundPool对该流的处理
		//第五个参数：loop  是否循环
		//第六个参数：rate  播放比例0.5~2
		streamId = soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
	}
}
