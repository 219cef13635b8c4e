package com.quavidex.wifiaudio.playcontrol;

/**
 * Posted task that simply starts playback on the owning controller.
 */
class RenderController$9
    implements Runnable
{
    final RenderController renderController;
    
    RenderController$9(RenderController rea)
    {
    	renderController = rea;
    }

    public void run()
    {
    	renderController.play();
    }
}
