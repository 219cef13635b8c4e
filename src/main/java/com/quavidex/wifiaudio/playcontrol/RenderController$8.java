package com.quavidex.wifiaudio.playcontrol;

// 停止
class RenderController$8 extends Thread
{
    final RenderController renderController;
    
    RenderController$8(RenderController render)
    {
        super();
    	renderController = render;
    }

    public void run()
    {
        // Stops only when playing or paused; otherwise nothing is sent and no state changes.
        if (renderController.mPlaying || renderController.mIsPaused)
        {
            boolean isSuccess = renderController.controller.stop(renderController.mDevice);
            // Local state is cleared only after the device confirms the stop; on failure the flags
            // stay as they were and the player is told the device could not be reached.
            if (isSuccess)
            {
            	renderController.mMediaDuration = 0;
                renderController.mIsPaused = false;
                renderController.mPlaying = false;
                renderController.mIsHijacked = false;
                renderController.logshow( "stop success!!!!!");
                if (renderController.mPlayer != null)
                    MManager.sendMessage(renderController.mPlayer.getHandle(), MManager.MessageType.MSG_PLAY_STOP, null);
                renderController.notifyPlayStatus(false);
            }
            else if (renderController.mPlayer != null)
                MManager.sendMessage(renderController.mPlayer.getHandle(), MManager.MessageType.MSG_SHOW_DEVICE_CONNECT_ERROR, renderController.mCurInfo);
        }
    }
}
