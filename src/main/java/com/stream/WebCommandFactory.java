/*
 * Turns a received binary frame into the WebCommand subclass named by the type byte in its header.
 * It builds that class through its byte[] constructor, applies the header's ack flag and index,
 * then parses the payload again.
 */
package com.stream;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import utils.BytesReader;

public class WebCommandFactory {

	private static Map<Byte, Class> cmdMap = new HashMap<Byte, Class>();

	static {
		cmdMap.put(WebCommand.CMD_TYPE_STREAM_PACK, WebCommand.StreamCommand.class);
		cmdMap.put(WebCommand.CMD_TYPE_STREAM_PACK_PATCH, WebCommand.StreamPatchCommand.class);
		cmdMap.put(WebCommand.CMD_TYPE_BYTES_PACK, WebCommand.BytesCommand.class);
		cmdMap.put(WebCommand.CMD_TYPE_SUBSCRIBE, WebCommand.Subscribe.class);
		cmdMap.put(WebCommand.CMD_TYPE_UnSUBSCRIBE, WebCommand.UnSubscribe.class);
	}

	public static WebCommand newWebCommand(byte[] msg) throws Exception {
		BytesReader inUtil = new BytesReader(msg);
		byte needAnswer = inUtil.readByte();
		byte packIndex = inUtil.readByte();
		Byte cmdType = inUtil.readByte();
		// A type byte with no entry, such as CMD_TYPE_ANSWER, leaves cls null, so getConstructor
		// throws NullPointerException.
		Class<?> cls = cmdMap.get(cmdType);
		Constructor<?> konstructor = cls.getConstructor(new Class[] { byte[].class });
		boolean needAck = false;
		if (WebCommand.SYS_CMD_TYPE_REPLY_YES == needAnswer) {
			needAck = true;
		}
		// The constructor parses msg from byte zero, header included. The buildCommand call below
		// starts after the header and overwrites those fields with the correct values.
		WebCommand cmd = (WebCommand) konstructor.newInstance(new Object[] { msg });
		cmd.needAck = needAck;
		cmd.packIndex = packIndex;
		cmd.buildCommand(inUtil);
		return cmd;

	}

}
