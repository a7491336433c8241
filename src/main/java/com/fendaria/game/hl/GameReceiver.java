/*
 * A broadcast receiver that, when the intent action matches "com.gd.session.action" ignoring case,
 * sends ReturnLogin to the game with an empty payload; any other action is ignored.
 */
package com.fendaria.game.hl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaria.channel.ChanAgent;

public class GameReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.gd.session.action")){
			ChanAgent.SendMsgToGame("ReturnLogin", "");
		}
	}

}
