/*
 * Reads and flips the per-alarm voice flags on an AlarmSettingModel, addressed by a list position
 * whose meaning depends on the app's VIP preference. VIP users get positions 0 to 22, each bound
 * to its own Boolean field; other users get positions 0 to 6, bound to a seven-field subset. Both
 * methods check the VIP flag on every call, so a read and a toggle of the same position reach the
 * same field only while that flag is unchanged.
 */
package com.obvifen.utils;

import com.obvifen.model.AlarmSettingModel;
import com.obvifen.ui.component.LienBaseApplication;

public class AlarmVoiceUtil {
	/**
	 * Returns the voice flag at the given position and reads a null Boolean as off; a position
	 * outside the active range, such as 7 for a non-VIP user, matches no case and yields false.
	 */
	public static boolean isVoiceAlarmEnabled( AlarmSettingModel model, int position ) {
		// Starts as false so any unmatched position falls through to a disabled result.
		boolean state = false;
		
		// The preference is read from the application context at call time, so the same position
		// maps to different fields when VIP state changes.
		if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
			switch (position) {
			case 0:
				// Unboxing a null Boolean would throw NullPointerException, so null is checked
				// first and read as disabled; a null model would still throw on any matched
				// position.
				state = model.asysVoice == null ? false : model.asysVoice;
				break;
			case 1:
				state = model.vfvtaVoice == null ? false : model.vfvtaVoice;
				break;
			case 2:
				state = model.tacVoice == null ? false : model.tacVoice;
				break;
			case 3:
				state = model.brdVoice == null ? false : model.brdVoice;
				break;
			case 4:
				state = model.vtaVoice == null ? false : model.vtaVoice;
				break;
			case 5:
				state = model.vbrdVoice == null ? false : model.vbrdVoice;
				break;
			case 6:
                state = model.nsvtVoice == null ? false : model.nsvtVoice;
				break;
			case 7:
				state = model.vrtVoice == null ? false : model.vrtVoice;
				break;
			case 8:
				state = model.runVoice == null ? false : model.runVoice;
				break;
			case 9:
                state = model.cptVoice == null ? false : model.cptVoice;
                break;
			case 10:
                state = model.mtiVoice == null ? false : model.mtiVoice;
                break;
			case 11:
                state = model.bgmVoice == null ? false : model.bgmVoice;
                break;
			case 12:
				state = model.tgmVoice == null ? false : model.tgmVoice;
				break;
			case 13:
                state = model.vpbVoice == null ? false : model.vpbVoice;
                break;
			case 14:
				state = model.iregVoice == null ? false : model.iregVoice;
				break;
			case 15:
				state = model.afVoice == null ? false : model.afVoice;
				break;
			case 16:
				state = model.pasVoice == null ? false : model.pasVoice;
				break;
			case 17:
				state = model.misVoice == null ? false : model.misVoice;
				break;
			case 18:
				state = model.pnsVoice == null ? false : model.pnsVoice;
				break;
			case 19:
				state = model.pnpVoice == null ? false : model.pnpVoice;
				break;
			case 20:
                state = model.pncVoice == null ? false : model.pncVoice;
                break;
			case 21:
                state = model.stealertVoice == null ? false : model.stealertVoice;
                break;
			case 22:
				state = model.stdalertVoice == null ? false : model.stdalertVoice;
				break;
			}
		} else {
			// Non-VIP positions are renumbered over only tac, brd, vpb, ireg, af, pas and mis, so
			// position 2 here reads vpbVoice, which is position 13 in the VIP list.
			switch (position) {
			case 0:
				state = model.tacVoice==null?false:model.tacVoice;
				break;
			case 1:
				state = model.brdVoice==null?false:model.brdVoice;
				break;
			case 2:
                state = model.vpbVoice==null?false:model.vpbVoice;
                break;
			case 3:
				state = model.iregVoice==null?false:model.iregVoice;
				break;
			case 4:
				state = model.afVoice==null?false:model.afVoice;
				break;
			case 5:
				state = model.pasVoice==null?false:model.pasVoice;
				break;
			case 6:
				state = model.misVoice==null?false:model.misVoice;
				break;
			}
		}
		
		return state;
	}
	
	/**
	 * Despite its name, this toggles the flag: null or false becomes true and true becomes false.
	 * It writes straight into the caller's model and saves nothing, and a position with no
	 * matching case leaves the model unchanged.
	 */
	public static void enableVoiceAlarm( AlarmSettingModel model, int position ) {
		if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
			switch (position) {
			case 0:
				// Each case uses the same rule, e.g. null gives true, false gives true, true gives
				// false.
				model.asysVoice = model.asysVoice == null || !model.asysVoice ? true : false;
				break;
			case 1:
				model.vfvtaVoice = model.vfvtaVoice == null || !model.vfvtaVoice ? true : false;
				break;
			case 2:
				model.tacVoice = model.tacVoice == null || !model.tacVoice ? true : false;
				break;
			case 3:
				model.brdVoice = model.brdVoice == null || !model.brdVoice ? true : false;
				break;
			case 4:
				model.vtaVoice = model.vtaVoice == null || !model.vtaVoice ? true : false;
				break;
			case 5:
				model.vbrdVoice = model.vbrdVoice == null || !model.vbrdVoice ? true : false;
				break;
			case 6:
                model.nsvtVoice = model.nsvtVoice == null || !model.nsvtVoice ? true : false;
				break;
			case 7:
				model.vrtVoice = model.vrtVoice == null || !model.vrtVoice ? true : false;
				break;
			case 8:
				model.runVoice = model.runVoice == null || !model.runVoice ? true : false;
				break;
			case 9:
                model.cptVoice = model.cptVoice == null || !model.cptVoice ? true : false;
                break;
			case 10:
                model.mtiVoice = model.mtiVoice == null || !model.mtiVoice ? true : false;
                break;
			case 11:
                model.bgmVoice = model.bgmVoice == null || !model.bgmVoice ? true : false;
                break;
			case 12:
				model.tgmVoice = model.tgmVoice == null || !model.tgmVoice ? true : false;
				break;
			case 13:
                model.vpbVoice = model.vpbVoice == null || !model.vpbVoice ? true : false;
                break;
			case 14:
				model.iregVoice = model.iregVoice == null || !model.iregVoice ? true : false;
				break;
			case 15:
				model.afVoice = model.afVoice == null || !model.afVoice ? true : false;
				break;
			case 16:
				model.pasVoice = model.pasVoice == null || !model.pasVoice ? true : false;
				break;
			case 17:
				model.misVoice = model.misVoice == null || !model.misVoice ? true : false;
				break;
			case 18:
				model.pnsVoice = model.pnsVoice == null || !model.pnsVoice ? true : false;
				break;
			case 19:
				model.pnpVoice = model.pnpVoice == null || !model.pnpVoice ? true : false;
				break;
			case 20:
                model.pncVoice = model.pncVoice == null || !model.pncVoice ? true : false;
                break;
			case 21:
                model.stealertVoice = model.stealertVoice == null || !model.stealertVoice ? true : false;
                break;
			case 22:
				model.stdalertVoice = model.stdalertVoice == null || !model.stdalertVoice ? true : false;
				break;
			}
		} else {
			// Uses the same seven-field numbering as the reader's non-VIP branch, so position 0
			// toggles tacVoice, which VIP users reach at position 2.
			switch (position) {
				case 0:
					model.tacVoice = model.tacVoice == null || !model.tacVoice ? true : false;
					break;
				case 1:
					model.brdVoice = model.brdVoice == null || !model.brdVoice ? true : false;
					break;
				case 2:
                    model.vpbVoice = model.vpbVoice == null || !model.vpbVoice ? true : false;
                    break;
				case 3:
					model.iregVoice = model.iregVoice == null || !model.iregVoice ? true : false;
					break;
				case 4:
					model.afVoice = model.afVoice == null || !model.afVoice ? true : false;
					break;
				case 5:
					model.pasVoice = model.pasVoice == null || !model.pasVoice ? true : false;
					break;
				case 6:
					model.misVoice = model.misVoice == null || !model.misVoice ? true : false;
					break;
			}
		}
	}
	
}
