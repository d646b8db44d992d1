/*
 * Procedure command that also collects a multi-packet reply. storePacket files packets by number
 * in a lazily created sparse array, assemblePackets orders them and fills gaps, and
 * getMissingRanges lists absent packet numbers. When missing packets are not allowed,
 * createRetryCommand builds a follow-up that shares the same packet store but is limited to one
 * range of packet numbers. The packet count must be set before assembling or listing gaps, since
 * both loop up to it.
 */
package com.brivibex.elstat.ble.command;

import android.util.SparseArray;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NexoProcedureCommand extends NexoCommand {

    private final NexoIdentifier identifier;

    private final int procedureId;
    private byte[] data;
    private int size;
    private int offset;
    private boolean allowsMissingPackets = true;


    private int receivedBytes;
    private SparseArray<byte[]> packets;
    private int packetCount;
    private MultipacketProgressCallback callback;
    /**
     * Byte ranges of gap-filled slots. Every assemblePackets call adds to this set, and nothing
     * clears it.
     */
    private Set<Range<Integer>> ranges = Sets.newHashSet();
    /**
     * Non-null only on retry commands, where it shifts and filters incoming packet numbers.
     */
    private Range<Integer> range;

    public NexoProcedureCommand(NexoIdentifier identifier, int procedureId) {
        this.procedureId = procedureId;
        this.identifier = identifier;
    }

    public NexoProcedureCommand(NexoIdentifier identifier, int procedureId, int size, MultipacketProgressCallback callback) {
        this.procedureId = procedureId;
        this.callback = callback;
        this.size = size;
        this.identifier = identifier;
    }

    public NexoProcedureCommand(NexoIdentifier identifier, int procedureId, int size, boolean allowsMissingPackets, MultipacketProgressCallback callback) {
        this.procedureId = procedureId;
        this.callback = callback;
        this.size = size;
        this.identifier = identifier;
        this.allowsMissingPackets = allowsMissingPackets;
    }

    public NexoProcedureCommand(NexoIdentifier identifier, int procedureId, MultipacketProgressCallback callback) {
        this.procedureId = procedureId;
        this.callback = callback;
        this.identifier = identifier;
    }

    /**
     * The retry gets the same packets array object, so anything it stores also lands in this
     * command's store. It copies offset, byte count and packet count, but starts with an empty
     * ranges set.
     */
    public NexoProcedureCommand createRetryCommand(Range<Integer> range) {
        if (allowsMissingPackets) throw new IllegalStateException("Shouldn't be handling missing packets when they're allowed");
        NexoProcedureCommand procedureCommand = new NexoProcedureCommand(identifier, procedureId, size, false, callback);
        procedureCommand.packets = this.packets;
        procedureCommand.offset = this.offset;
        procedureCommand.receivedBytes = this.receivedBytes;
        procedureCommand.packetCount = this.packetCount;
        procedureCommand.range = range;
        return procedureCommand;
    }

    public NexoIdentifier getIdentifier() {
        return identifier;
    }

    public int getProcedureId() {
        return procedureId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public boolean hasPackets() {
        return packets != null;
    }

    /**
     * Returns the absolute packet number when the packet is new, or -1 when it is a duplicate or
     * falls outside the retry range. Only new packets add to receivedBytes and trigger
     * onPacketProgress, while duplicates still overwrite the stored bytes.
     */
    public int storePacket(int packetNumber, byte[] packet) {
        if (packets == null) {
            packets = new SparseArray<>();
        }

        if (range != null) {
            // In a retry, the incoming packet number is shifted by the value range.lowerEndpoint() gives
            // before it is checked and stored.
            packetNumber = packetNumber + range.lowerEndpoint();
        }

        int resultPacketNumber = -1;

        // Example: for retry range [5, 8], incoming packet 0 is stored as 5, while incoming 4
        // becomes 9 and is dropped.
        if (range == null || range.contains(packetNumber)) {
            if (!(packets.get(packetNumber) != null)) {
                receivedBytes += packet.length;
                resultPacketNumber = packetNumber;
                if (callback != null) {
                    callback.onPacketProgress(receivedBytes, offset);
                }
            }
            packets.put(packetNumber, packet);
        }

        return resultPacketNumber;
    }

    /**
     * Returns one entry per packet number from 0 to packetCount - 1, putting a shared zero-filled
     * array of mtu bytes in each gap. If packetCount is 1, a higher stored key extends the end; if
     * packetCount is 0, the list is empty.
     */
    public List<byte[]> assemblePackets(final int mtu) {
        byte[] emptyPacket = Arrays.copyOf(new byte[]{}, mtu);

        int expectedPacketNumber = packetCount - 1;

        if (expectedPacketNumber ==0){
            for(int i = 0;i<packets.size();i++) {
                if (packets.keyAt(i)>expectedPacketNumber) {
                    expectedPacketNumber = packets.keyAt(i);
                }
            }
        }

        List<byte[]> ordered = Lists.newArrayList();

        for (int i = 0; i <= expectedPacketNumber; i++) {
            ordered.add(packets.get(i, emptyPacket));
        }

        int idx = 0;
        for (int i = 0; i < ordered.size(); i++) {
            // Gaps are detected by identity with the shared filler, so a received packet that
            // happens to be all zeros is not counted as a gap. Example: with mtu 20, a 20-byte
            // packet 0 followed by a missing packet 1 adds byte range [20, 39].
            if (ordered.get(i) == emptyPacket) {
                ranges.add(Range.closed(idx, idx + emptyPacket.length - 1));
            }
            idx += ordered.get(i).length;
        }

        return ordered;
    }

    /**
     * Works in packet numbers, not bytes, and joins consecutive absent numbers below packetCount.
     * With packetCount 6 and packets 0 and 3 stored, it returns [1, 2] and [4, 5].
     */
    public List<Range<Integer>> getMissingRanges() {
        List<Range<Integer>> result = new ArrayList<>();

        Range<Integer> current = null;
        for (int i = 0; i < packetCount; i++) {
            if (packets.get(i) == null) {
                if (current == null) {
                    current = Range.closed(i, i);
                } else {
                    current = current.span(Range.closed(i, i));
                }
            } else {
                if (current != null) {
                    result.add(current);
                    current = null;
                }
            }
        }

        if (current != null) {
            result.add(current);
        }

        return result;
    }

    /**
     * Ignored on retry commands, which keep the offset copied from the original command.
     */
    public void setOffset(int offset) {
        if (range == null) {
            this.offset = offset;
        }
    }

    public MultipacketProgressCallback getCallback() {
        return callback;
    }

    public Set<Range<Integer>> getRanges() {
        return ranges;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public int getReceivedPacketCount() {
        return packets.size();
    }

    public boolean allowsMissingPackets() {
        return allowsMissingPackets;
    }

    public interface MultipacketProgressCallback {
        void onProgress(float progress);
        void onPacketProgress(int receivedBytes, int offset);
    }
}
