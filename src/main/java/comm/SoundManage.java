/*
 * Wraps one MediaPlayer held in mp: playSound builds and prepares a fresh player from a file
 * descriptor, and start, stop, isEnd and getMedia then act on that player. Calling start, stop or
 * isEnd before playSound throws, since mp is still null.
 */
package comm;

import android.media.MediaPlayer;

import java.io.FileDescriptor;

public  class SoundManage {
    private MediaPlayer mp;
    public MediaPlayer getMedia(){
    	return mp;
    }
    
    public boolean isEnd(){
    	return mp.getDuration()-mp.getCurrentPosition()>0;
    }

    public void playSound(FileDescriptor file,MediaPlayer.OnSeekCompleteListener listener){
        try {
        	mp = new MediaPlayer();
            mp.setOnSeekCompleteListener(listener);
            mp.setDataSource(file);
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public void start(){
    	mp.start();
    }
    
    public void stop(){
    	mp.stop();
    	
    }
}
