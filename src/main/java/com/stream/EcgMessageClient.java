/*
 * Adds ECG-specific messages on top of the generic queued WebSocket client: stream packs, patch
 * packs that are skipped when an equal one is already waiting, device filter settings and
 * user-marked events. Each send method hands a command to the inherited sendData, which only
 * queues it. The base class's sender thread later serializes the command with toBytes and, for
 * commands that need an ack, waits for the matching ack before calling the callback. The two
 * nested command types write their body after the common header and read it back in the same field
 * order in buildCommand.
 */
package com.stream;

import utils.BytesReader;
import utils.BytesWriter;

public class EcgMessageClient extends MessageClient {

    /**
     * The username becomes the base class's clientId, which goes into the connect URL;
     * constructing the client also starts the base class's sender thread.
     */
    public EcgMessageClient(String token, String username) {
        super(token, username);
    }

    /**
     * Queues a stream pack and asks for an ack, so cb gets onSuccess, or onFailure on timeout or
     * disconnect. Always returns true, because sendData only appends to the queue.
     */
    public boolean sendEcgDataPack(long ecgId, int packIndex, byte[] dataBody, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        WebCommand.StreamCommand streamCommand = new WebCommand.StreamCommand(ecgId, packIndex, dataBody, true);
        return sendData(streamCommand, cb);
    }

    /**
     * Queues a patch pack unless one equal to it is already waiting in cmdQueue, and returns false
     * in that case. contains uses the command's equals, so StreamPatchCommand decides what counts
     * as a duplicate; a pack the sender thread has already taken off the queue is not checked.
     */
    public boolean sendEcgDataPackPatch(long ecgId, int packIndex, byte[] dataBody, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        WebCommand.StreamPatchCommand streamCommand = new WebCommand.StreamPatchCommand(ecgId, packIndex, dataBody, true);

        if (!cmdQueue.contains(streamCommand)) {
            return sendData(streamCommand, cb);
        } else {
            return false;
        }
    }

    /**
     * The boolean from sendData is dropped, since sendData always returns true after queuing.
     */
    public void sendSettingChange(SettingsCommand settingsCommand, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        sendData(settingsCommand, cb);
    }

    /**
     * The user event needs an ack, so the callback gets success, or failure on a timeout or while
     * disconnected, from the sender thread.
     */
    public void sendUserEvent(UserEventCommand uc, WebCommand.Callback<WebCommand.WebDataPack> cb) {
        sendData(uc, cb);
    }

    /**
     * Carries a recording's pacemaker and filter settings. One constructor passes a raw buffer to
     * WebCommand; the other builds a command for an ECG id with default values.
     */
    public static class SettingsCommand extends WebCommand {
        public static final byte CMD_TYPE_SETTINGS = 2;
        private long ecgId;
        private byte paceMaker;
        private byte highPass;
        private byte notchFilter;
        private byte lowPass;

        public SettingsCommand(byte[] buffer) {
            super(buffer);
        }

        /**
         * lowPass is not set here, so it stays at the field default 0 unless setLowPass is called
         * before sending.
         */
        public SettingsCommand(long ecgId) {
            super(null);
            this.ecgId = ecgId;
            this.paceMaker = 0;
            this.highPass = 2;
            this.notchFilter = 1;
        }

        /**
         * Reads the body in exactly the order toBytes writes it: ecgId, then paceMaker, highPass,
         * notchFilter and lowPass. Adding or reordering a field needs the same change in both
         * methods.
         */
        @Override
        protected void buildCommand(BytesReader reader) {
            ecgId = reader.readLong();
            paceMaker = reader.readByte();
            highPass = reader.readByte();
            notchFilter = reader.readByte();
            lowPass = reader.readByte();
        }

        /**
         * Type code 2 marks settings, apart from the user-event code 3 below.
         */
        @Override
        public byte getCmdType() {
            return CMD_TYPE_SETTINGS;
        }

        /**
         * Needing an ack makes the sender thread wait for the reply, and fail the callback at once
         * when not connected.
         */
        @Override
        public boolean isNeedAck() {
            return true;
        }

        @Override
        public byte[] toBytes() {
            // The common header is written first, then the body fields in buildCommand's order.
            BytesWriter writer = new BytesWriter();
            super.writeHeader(writer);

            writer.writeLong(this.ecgId);
            writer.writeByte(paceMaker);
            writer.writeByte(highPass);
            writer.writeByte(notchFilter);
            writer.writeByte(lowPass);
            return writer.toBytes();
        }

        /**
         * Returns null, so this command produces no reply pack.
         */
        @Override
        public WebDataPack executeOnServer(String username, WebCommand command) {
            return null;
        }

        public byte getPaceMaker() {
            return paceMaker;
        }

        public void setPaceMaker(byte paceMaker) {
            this.paceMaker = paceMaker;
        }

        public byte getHighPass() {
            return highPass;
        }

        public void setHighPass(byte highPass) {
            this.highPass = highPass;
        }

        public byte getNotchFilter() {
            return notchFilter;
        }

        public void setNotchFilter(byte notchFilter) {
            this.notchFilter = notchFilter;
        }

        public byte getLowPass() {
            return lowPass;
        }

        public void setLowPass(byte lowPass) {
            this.lowPass = lowPass;
        }

        public long getEcgId() {
            return ecgId;
        }

        public void setEcgId(long ecgId) {
            this.ecgId = ecgId;
        }
    }

    /**
     * Marks an event inside a recording between two offsets, with an event type code and an
     * average heart rate.
     */
    public static class UserEventCommand extends WebCommand {
        public static final byte CMD_TYPE_USER_EVENT = 3;
        private long ecgId;
        private int initOffset;
        private int termOffset;
        private byte eventType;
        private short avgHeartRate;

        public UserEventCommand(byte[] buffer) {
            super(buffer);
        }

        /**
         * The default event type 0x3D is the value of EnumEventType.MANUAL_TRIGGER; both offsets
         * and avgHeartRate start at 0.
         */
        public UserEventCommand(long ecgId) {
            super(null);
            this.ecgId = ecgId;
            this.eventType = 0x3D;
        }

        /**
         * Field order is ecgId, initOffset, termOffset, eventType, avgHeartRate, matching toBytes;
         * the two methods must change together.
         */
        @Override
        protected void buildCommand(BytesReader reader) {
            ecgId = reader.readLong();

            initOffset = reader.readInt();

            termOffset = reader.readInt();

            eventType = reader.readByte();

            avgHeartRate = reader.readShort();
        }

        @Override
        public byte getCmdType() {
            return CMD_TYPE_USER_EVENT;
        }

        @Override
        public boolean isNeedAck() {
            return true;
        }

        @Override
        public byte[] toBytes() {
            BytesWriter writer = new BytesWriter();
            super.writeHeader(writer);
            writer.writeLong(this.ecgId);
            writer.writeInt(this.initOffset);
            writer.writeInt(this.termOffset);
            writer.writeByte(eventType);
            writer.writeShort(avgHeartRate);
            return writer.toBytes();
        }

        @Override
        public WebDataPack executeOnServer(String username, WebCommand command) {
            return null;
        }

        public long getEcgId() {
            return ecgId;
        }

        public void setEcgId(long ecgId) {
            this.ecgId = ecgId;
        }

        public int getInitOffset() {
            return initOffset;
        }

        public void setInitOffset(int initOffset) {
            this.initOffset = initOffset;
        }

        public int getTermOffset() {
            return termOffset;
        }

        public void setTermOffset(int termOffset) {
            this.termOffset = termOffset;
        }

        public byte getEventType() {
            return eventType;
        }

        /**
         * Stores only the enum's byte, so getEventType returns the raw code (for example 0x3E for
         * MEDICATION), not the enum.
         */
        public void setEventType(EnumEventType eventType) {
            this.eventType = eventType.getValue();
        }

        public short getAvgHeartRate() {
            return avgHeartRate;
        }

        public void setAvgHeartRate(short avgHeartRate) {
            this.avgHeartRate = avgHeartRate;
        }
    }

    /**
     * Event codes sent on the wire. Each int is cast to a byte in the constructor, and 0x3D to
     * 0x3F all fit in a byte without change of value.
     */
    public enum EnumEventType {
        MANUAL_TRIGGER(0x3D), MEDICATION(0x3E),
        SYMPTOM(0x3F);

        private byte value;

        private EnumEventType(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }
}
