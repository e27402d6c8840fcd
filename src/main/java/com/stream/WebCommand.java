/*
 * Defines a binary command frame for a websocket stream, with one subclass per command type. Every
 * frame starts with three bytes: an ack flag (-1 when a reply is wanted, 0 otherwise), a pack
 * index and a command type. A payload follows, which each subclass writes in toBytes and reads
 * back in buildCommand. Outgoing commands are built from fields and serialized with toBytes, which
 * takes a fresh index from a shared static counter. Incoming frames are rebuilt by passing the raw
 * bytes to a byte[] constructor, and answers are read as the simpler WebDataPack.
 */
package com.stream;

import utils.BytesReader;
import utils.BytesWriter;

public abstract class WebCommand {
	/**
	 * Receives results for sent commands and for incoming traffic: onSuccessString gets text
	 * frames, while onClose and onFailure report the connection ending.
	 */
	public static interface Callback<T> {
		public void onSuccess(T data);

		public void onSuccessString(String data);

		public void onClose(int code, String reason);

		public void onFailure(Throwable t);
	}

	/**
	 * Raw view of a frame with the same three-byte header as WebCommand but an unparsed payload;
	 * used for answers and for binary frames passed to read listeners.
	 */
	public static class WebDataPack {
		private boolean ack;
		private byte packIndex = 0;
		private byte cmdType;
		private byte[] data;

		public WebDataPack(boolean ack, byte packIndex, byte cmdType, byte[] data) {
			super();
			this.ack = ack;
			this.packIndex = packIndex;
			this.cmdType = cmdType;
			this.data = data;
		}

		/**
		 * Needs at least three bytes, and shorter input throws. Any first byte other than -1 reads
		 * as no ack, and everything after the header is copied into data, so a three-byte frame
		 * gives an empty payload.
		 */
		public WebDataPack(byte[] bytes) {
			ack = (((bytes[0] == -1) ? true : false));
			this.packIndex = bytes[1];
			this.cmdType = bytes[2];
			this.data = new byte[bytes.length - 3];
			System.arraycopy(bytes, 3, data, 0, data.length);
		}

		public byte getCmdType() {
			return cmdType;
		}

		public void setCmdType(byte cmdType) {
			this.cmdType = cmdType;
		}

		public byte[] getData() {
			return data;
		}

		public byte getPackIndex() {
			return packIndex;
		}

		/**
		 * Writes the header in the order the byte[] constructor reads it, so new
		 * WebDataPack(p.toBytes()) gives back the same fields.
		 */
		public byte[] toBytes() {
			BytesWriter outStream = new BytesWriter();
			outStream.writeByte(ack ? (byte) -1 : (byte) 0);
			outStream.writeByte(packIndex);
			outStream.writeByte(cmdType);
			outStream.writeBytes(data);
			return outStream.toBytes();
		}

		public boolean isAck() {
			return ack;
		}

	}

	// Command type
	public static final byte CMD_TYPE_ANSWER = -11;
	/**
	 * Receivers match these against the third header byte; an ack-waiting send completes only on a
	 * CMD_TYPE_ANSWER frame.
	 */
	public static final byte CMD_TYPE_BYTES_PACK = -12;
	public static final byte CMD_TYPE_STREAM_PACK = -13;
	public static final byte CMD_TYPE_STREAM_PACK_PATCH = -10;

	public static final byte CMD_TYPE_SUBSCRIBE = -15;
	public static final byte CMD_TYPE_UnSUBSCRIBE = -14;

	// System reply status
	public static final byte SYS_CMD_TYPE_REPLY_YES = -1;
	public static final byte SYS_CMD_TYPE_REPLY_NO = 0;

	/**
	 * Shared by all commands: each writeHeader call takes the current value and then increments
	 * it, wrapping from 127 to -128 because it is a byte.
	 */
	private static byte G_PACK_INDEX = 0;

	/**
	 * Attached by WebSocketStream.send(msg, cb) and used only for commands that need an ack.
	 */
	Callback<WebDataPack> cb;

	protected byte[] data;

	/**
	 * Reassigned on every serialization, or taken from the header when WebCommandFactory builds
	 * the command.
	 */
	byte packIndex = 0;

	boolean needAck = false;

	byte getPackIndex() {
		return packIndex;
	}

	public boolean isNeedAck() {
		return needAck;
	}

	/**
	 * A non-null array is parsed at once by the subclass buildCommand, which runs before the
	 * subclass constructor body. A null array leaves the fields for that constructor to set.
	 */
	public WebCommand(byte[] cmdData) {
		if (cmdData != null) {
			buildCommand(new BytesReader(cmdData));
		}
	}

	public byte[] getData() {
		return data;
	}

	protected abstract void buildCommand(BytesReader inUtil);

	public abstract byte getCmdType();

	/**
	 * The index is taken here rather than at construction, so each toBytes call, including each
	 * retry, sends a new index. Callers read getPackIndex after serializing to learn which answer
	 * to expect.
	 */
	void writeHeader(BytesWriter outStream) {
		packIndex = G_PACK_INDEX++;
		if (isNeedAck()) {
			outStream.writeByte(SYS_CMD_TYPE_REPLY_YES);
		} else {
			outStream.writeByte(SYS_CMD_TYPE_REPLY_NO);
		}
		outStream.writeByte(getPackIndex());
		outStream.writeByte(getCmdType());
	}

	/**
	 * Default layout for subclasses with no extra fields: the header followed by the raw payload.
	 */
	public byte[] toBytes() {
		BytesWriter outStream = new BytesWriter();
		writeHeader(outStream);
		outStream.writeBytes(data);
		return outStream.toBytes();
	}

	public abstract WebDataPack executeOnServer(String token, WebCommand command);

	/**
	 * The payload carries a record id and a time index ahead of the data. Two commands are equal
	 * when both ids match, whatever their data or ack flag.
	 */
	public static class StreamCommand extends WebCommand {
		private static byte cmdType = CMD_TYPE_STREAM_PACK;
		private int timeIndex;
		private long recordId;

		public StreamCommand(long recordId, int timeIndex, byte[] data, boolean needAck) {
			super(null);
			this.timeIndex = timeIndex;
			this.recordId = recordId;
			this.data = data;
			this.needAck = needAck;
		}

		public StreamCommand(byte[] cmdData) {
			super(cmdData);
		}

		public int getTimeIndex() {
			return timeIndex;
		}

		@Override
		public byte getCmdType() {
			return cmdType;
		}

		@Override
		protected void buildCommand(BytesReader inUtil) {
			// Must read in the same order toBytes writes after the header; the remaining bytes
			// become data.
			recordId = inUtil.readLong();
			timeIndex = inUtil.readInt();
			data = inUtil.readBytes(inUtil.getIndex(), inUtil.getBytesLenght() - inUtil.getIndex());
		}

		@Override
		public byte[] toBytes() {
			BytesWriter outStream = new BytesWriter();
			writeHeader(outStream);
			outStream.writeLong(this.recordId);
			outStream.writeInt(getTimeIndex());
			outStream.writeBytes(getData());
			return outStream.toBytes();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof StreamCommand) {
				StreamCommand rCmd = (StreamCommand) obj;
				if (this.recordId == rCmd.recordId && this.timeIndex == rCmd.getTimeIndex()) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		@Override
		public WebDataPack executeOnServer(String token, WebCommand command) {

			return null;

		}
	}

	/**
	 * Carries an opaque payload. The (data, needAck) constructor hands data to the base
	 * constructor, so buildCommand takes the whole array, from position zero, as the payload.
	 */
	public static class BytesCommand extends WebCommand {

		private static byte cmdType = CMD_TYPE_BYTES_PACK;

		public BytesCommand(byte[] data, boolean needAck) {
			super(data);
			this.needAck = needAck;
		}

		public BytesCommand(byte[] cmdData) {
			super(cmdData);
		}

		@Override
		public byte getCmdType() {
			return cmdType;
		}

		@Override
		protected void buildCommand(BytesReader inUtil) {
			data = inUtil.readBytes(inUtil.getIndex(), inUtil.getBytesLenght() - inUtil.getIndex());
		}

		@Override
		public byte[] toBytes() {
			BytesWriter outStream = new BytesWriter();
			writeHeader(outStream);
			outStream.writeBytes(getData());
			return outStream.toBytes();
		}

		@Override
		public WebDataPack executeOnServer(String token, WebCommand command) {
			return null;
		}

	}

	/**
	 * Same layout as StreamCommand but with its own type byte, which the factory maps to this
	 * class.
	 */
	public static class StreamPatchCommand extends WebCommand {
		private static byte cmdType = CMD_TYPE_STREAM_PACK_PATCH;
		private int timeIndex;
		private long recordId;

		public StreamPatchCommand(long recordId, int timeIndex, byte[] data, boolean needAck) {
			super(null);
			this.timeIndex = timeIndex;
			this.recordId = recordId;
			this.data = data;
			this.needAck = needAck;
		}

		public StreamPatchCommand(byte[] cmdData) {
			super(cmdData);
		}

		public long getRecordId() {
			return recordId;
		}

		public int getTimeIndex() {
			return timeIndex;
		}

		@Override
		public byte getCmdType() {
			return cmdType;
		}

		@Override
		protected void buildCommand(BytesReader inUtil) {
			recordId = inUtil.readLong();
			timeIndex = inUtil.readInt();
			data = inUtil.readBytes(inUtil.getIndex(), inUtil.getBytesLenght() - inUtil.getIndex());
		}

		@Override
		public byte[] toBytes() {
			BytesWriter outStream = new BytesWriter();
			writeHeader(outStream);
			outStream.writeLong(this.recordId);
			outStream.writeInt(getTimeIndex());
			outStream.writeBytes(getData());
			return outStream.toBytes();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof StreamPatchCommand) {
				StreamPatchCommand rCmd = (StreamPatchCommand) obj;
				if (this.recordId == rCmd.getRecordId() && this.timeIndex == rCmd.getTimeIndex()) {
					return true;
				} else {
					return false;
				}
			}
			return super.equals(obj);
		}

		@Override
		public WebDataPack executeOnServer(String token, WebCommand command) {
			return null;

		}
	}

	/**
	 * The payload is the raw string bytes with no further structure, serialized by the base
	 * toBytes.
	 */
	public static class Subscribe extends WebCommand {

		public Subscribe(String data, boolean needAck) {
			// The string is encoded with the platform default charset and sent as the payload.
			super(data.getBytes());
			this.needAck = needAck;
		}

		public Subscribe(byte[] cmdData) {
			super(cmdData);
		}

		@Override
		public byte getCmdType() {
			return CMD_TYPE_SUBSCRIBE;
		}

		@Override
		protected void buildCommand(BytesReader inUtil) {
			data = inUtil.readBytes(inUtil.getIndex(), inUtil.getBytesLenght() - inUtil.getIndex());
		}

		@Override
		public WebDataPack executeOnServer(String token, WebCommand command) {

			return null;
		}

	}

	/**
	 * Mirrors Subscribe but sends the unsubscribe type byte.
	 */
	public static class UnSubscribe extends WebCommand {

		public UnSubscribe(String data, boolean needAck) {
			super(data.getBytes());
			this.needAck = needAck;
		}

		public UnSubscribe(byte[] cmdData) {
			super(cmdData);
		}

		@Override
		public byte getCmdType() {
			return CMD_TYPE_UnSUBSCRIBE;
		}

		@Override
		protected void buildCommand(BytesReader inUtil) {
			data = inUtil.readBytes(inUtil.getIndex(), inUtil.getBytesLenght() - inUtil.getIndex());
		}

		@Override
		public WebDataPack executeOnServer(String token, WebCommand command) {

			return null;
		}

	}
}
