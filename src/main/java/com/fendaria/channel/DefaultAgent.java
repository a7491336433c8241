/*
 * Fallback agent that needs no setup: it always reports itself initialized, so Login is forwarded
 * at once, and it names the channel "uye_hl".
 */
package com.fendaria.channel;

import android.app.Activity;

class DefaultAgent extends ChanAgent {

    public DefaultAgent()
    {

    }

    @Override
    public void Init(Activity activity) {
    }

    @Override
    public boolean hasInited()
    {
        return true;
    }

    @Override
    public String GetChanName() {
        return "uye_hl";
    }
}
