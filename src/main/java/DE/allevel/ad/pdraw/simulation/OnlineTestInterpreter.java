/*
 * Runs online test mode by taking values from telegrams instead of computing them. start() starts
 * the protocol handler's state machine and a ValueDispatcher thread, and that thread reads
 * telegrams from the two DataExchange buffers given to the handler. Each main telegram is split
 * into sections for block results, process image, actual values, network info, messages and data
 * table. These go to the process image parser, the actual value visitor, the message centers and
 * the data table write path. The dispatcher then pushes values into output, input, network and
 * connector models and fires a cycle-finished event. prepareInterpreter must run before
 * dispatching, because it fills the block lists and observed connectors the dispatcher walks.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.kop.app.KopProcessImageParser;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DataExchange;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFBlock;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Interpreter for online test mode; getCurrentSimulationClockTime, getCurrentSimulationTimerTime
 * and readIQMSimulationValue return 0 here, since values come from telegrams rather than from a
 * running simulation.
 */
public class OnlineTestInterpreter extends Interpreter {

    /**
     * Handed to the protocol handler on start(); getValueDispatcher also reads the hardware from
     * it, so setDataTransfer must be called before start().
     */
    private DataTransfer fDataTransfer;
    private DataTransfer tdeDataTransfer;
    /**
     * The block lists below are filled by prepareInterpreter and read by the dispatcher thread on
     * every cycle.
     */
    protected List fOutputBlocks;
    protected List fIMOutputBlocks;
    /**
     * Sorted by number type, then by number; dispatchNetworkInfo reads this array as consecutive
     * runs of blocks of one exact class.
     */
    protected Object[] fNetworkBlocks;
    protected List fInputBlocks;

    public static final int TRANSMISSION_ERROR = 1;

    /**
     * Pairs the raw telegram values with the list of blocks whose actual values they carry; both
     * are stored as given.
     */
    public static class OnlineTestTelegramBuffer {
        private int[] fBytes;
        private List fWatchedBlocks;

        public OnlineTestTelegramBuffer(int[] bytes, List watchedBlocks) {
            fBytes = bytes;
            fWatchedBlocks = watchedBlocks;
        }

        public int[] getBytes() {
            return fBytes;
        }

        public List getWatchedBlocks() {
            return fWatchedBlocks;
        }
    }

    /**
     * Worker thread that turns each telegram pair into model values, one pass per telegram, for as
     * long as the state machine runs.
     */
    public class ValueDispatcher extends Thread {
        protected DataExchange fTelegramExchange;
        private DataExchange tdeTelegramExchange;
        protected OnlineTestTelegramBuffer fTelegram;
        protected ProcessImageParser fProcessImageParser;
        protected ProcessImageParser fProcessImageParserFup;
        protected KopProcessImageParser fProcessImageParserKop;
        protected boolean fSupportMsgOnlineTest;
        protected boolean fSupportDataTable;
        protected boolean fSupportNetwork;
        protected ActualValueVisitor fActualValueVisitor;

        public ValueDispatcher(DataExchange telegramBuffer, DataExchange tdeTelegramExchange, Hardware hardware, WiringDiagram wd) {
            init(telegramBuffer, tdeTelegramExchange, hardware, wd);
        }


        /**
         * Can be called again on a reused dispatcher: an existing parser of the matching kind is
         * kept and only gets the new hardware. The capability flags cached here decide which
         * optional length bytes parseSimulationTelegram expects in the header.
         */
        public void init(DataExchange telegramBuffer, DataExchange tdeTelegramExchange, Hardware hardware, WiringDiagram wd) {
            fTelegramExchange = telegramBuffer;
            this.tdeTelegramExchange = tdeTelegramExchange;
            // Ladder diagrams (WiringDiagramKop) need the KOP parser, because the internal marker
            // loop in dispatchBinaryConnector casts fProcessImageParser to KopProcessImageParser.
            if (wd instanceof WiringDiagramKop) {
                if (fProcessImageParserKop == null) {
                    fProcessImageParserKop = new KopProcessImageParser(hardware);
                } else {
                    fProcessImageParserKop.setHardware(hardware);
                }
                fProcessImageParser = fProcessImageParserKop;
            } else {
                if (fProcessImageParserFup == null) {
                    fProcessImageParserFup = new ProcessImageParser(hardware);
                } else {
                    fProcessImageParserFup.setHardware(hardware);
                }
                fProcessImageParser = fProcessImageParserFup;

            }
            // The hardware must be a Logo here; any other Hardware makes this cast throw.
            fActualValueVisitor = ((Logo) hardware).getActualValueVisitor();
            fSupportMsgOnlineTest = hardware.supports("SupportMessageOnlineTest");
            fSupportDataTable = hardware.supports("supportDataTable");
            fSupportNetwork = hardware.supports("supportNetwork");
        }

        @Override
        public void run() {
            // Holds the main telegram bytes of the current cycle; a cycle runs only when they are
            // non-null.
            int[] buffer = null;
            // online test 打开的时候清一次数据
            clearValues();
            // The loop ends when the handler's state machine stops running.
            while (getStateMachine().isRunning()) {
                // getValueDispatcher reuses the same object across starts, so the thread
                // comparison is what stops a thread left over from an earlier start; only the
                // thread stored by the latest start() keeps going.
                if (this != fValueDispatcher || Thread.currentThread() != fDispatcherThread) {
                    if (Global.debug) {
                        System.out.println(this + ", " + getStateMachine() + " Finished");
                    }
                    return;
                }

                Object telegram = fTelegramExchange.getData();
                // 根据TDE的在线模式调试信息
                OnlineTestTelegramBuffer tdeTelegram = (OnlineTestTelegramBuffer) tdeTelegramExchange.getData();
                // Checked again after reading, because a new start() may have replaced
                // fDispatcherThread while this thread was fetching data.
                if (Thread.currentThread() != fDispatcherThread) {
                    return;
                }
                fTelegram = (OnlineTestTelegramBuffer) telegram;
                buffer = fTelegram.getBytes();
                int[] tdeBuffer = tdeTelegram.getBytes();
                // With no main telegram bytes, nothing in the models changes and no cycle event
                // fires.
                if (buffer != null) {
                    parseSimulationTelegram(buffer);
                    // 解析根据TDE调试状态返回的命令和PHI传回的状态
                    if (tdeBuffer != null) {
                        parseTdeOnlineTelegram(tdeBuffer);
                    } else {
                        // A one-element buffer holding -1 stands for "no TDE data". In the TDE
                        // message center, when its no-display flag is false, it sets message
                        // number -1 & 0x7F = 127 and charset (-1 & 0x80) >> 7 = 1, then returns
                        // because the buffer is shorter than 2.
                        int[] empty = new int[1];
                        empty[0] = -1;
                        parseTdeOnlineTelegram(empty);
                    }
                    dispatchValues();
                    // Fired only after every dispatch step, so listeners see the values of one
                    // complete telegram.
                    fireCycleFinishedEvent(true);
                }
            }
        }

        /**
         * Runs in a fixed order: I/O blocks, network blocks, binary connectors, then the parameter
         * texts of watched blocks.
         */
        private void dispatchValues() {
            dispatchIOValue();
            dispatchNetworkInfo();
            dispatchBinaryConnector();
            dispatchWatchedBlock();
        }

        /**
         * Outputs with no out connectors are skipped. The signal type of the first out connector
         * picks the path: 0 reads a digital value and 1 reads an analog value from the parser.
         */
        private void dispatchIOValue() {
            Iterator i = fOutputBlocks.iterator();
            while (i.hasNext()) {
                OutputBlock outputBlock = (OutputBlock) i.next();

                if (outputBlock.getOutConnectorCount() > 0) {
                    if (outputBlock.getOutConnector(0).getSignalType() == 0) {
                        boolean binaryValue = fProcessImageParser.getDigitalValue(outputBlock);
                        outputBlock.setBinaryValue(binaryValue);
                    }
                    if (outputBlock.getOutConnector(0).getSignalType() == 1) {
                        double analogValue = fProcessImageParser.getAnalogValue(outputBlock);
                        outputBlock.setAnalogValue(analogValue);
                    }
                }
            }
            // Input values go into the block's simulation parameter, not the block itself; the
            // parameter's subclass decides whether a digital or an analog value is read.
            i = fInputBlocks.iterator();
            while (i.hasNext()) {
                InputBlock inputBlock = (InputBlock) i.next();
                AbstractInputSimulationParameter simulationParameter = (AbstractInputSimulationParameter) inputBlock.getSimulationParameter();
                if (simulationParameter instanceof InputSimulationParameter) {
                    boolean binaryValue = fProcessImageParser.getDigitalValue(inputBlock);
                    simulationParameter.setBinaryValue(binaryValue);
                }
                if (simulationParameter instanceof AnalogInputSimulationParameter) {
                    double analogValue = fProcessImageParser.getAnalogValue(inputBlock);
                    simulationParameter.setInternAnalogValue(analogValue);
                }
            }
        }

        /**
         * Resets connectors, I/O values and network values to false or 0, so the view shows no
         * stale values before the first telegram arrives.
         */
        public void clearValues() {
            clearBinaryConnector();
            clearIOValue();
            clearNetworkInfo();
        }

        /**
         * Uses exact class comparison, so subclasses of these three classes, and any other block
         * class, keep their values.
         */
        private void clearNetworkInfo() {
            for (int i = 0; i < fNetworkBlocks.length; i++) {
                Block blk = (Block) fNetworkBlocks[i];
                if (blk.getClass() == NetworkNodeBlock.class) {
                    ((BinaryOutBlockConnector) blk.getOutConnector(0)).setBinaryValue(false);
                } else if (blk.getClass() == SOutputBlock.class) {
                    ((SOutputBlock) blk).setBinaryValue(false);
                } else if (blk.getClass() == SAnalogOutputBlock.class) {
                    ((SAnalogOutputBlock) blk).setAnalogValue(0);
                }
            }
        }

        /**
         * Mirrors dispatchIOValue, writing false or 0 instead of parser values.
         */
        private void clearIOValue() {
            Iterator i = fOutputBlocks.iterator();
            while (i.hasNext()) {
                OutputBlock outputBlock = (OutputBlock) i.next();

                if (outputBlock.getOutConnectorCount() > 0) {
                    if (outputBlock.getOutConnector(0).getSignalType() == 0) {
                        outputBlock.setBinaryValue(false);
                    }
                    if (outputBlock.getOutConnector(0).getSignalType() == 1) {
                        outputBlock.setAnalogValue(0);
                    }
                }
            }
            i = fInputBlocks.iterator();
            while (i.hasNext()) {
                InputBlock inputBlock = (InputBlock) i.next();
                AbstractInputSimulationParameter simulationParameter = (AbstractInputSimulationParameter) inputBlock.getSimulationParameter();
                if (simulationParameter instanceof InputSimulationParameter) {
                    simulationParameter.setBinaryValue(false);
                }
                if (simulationParameter instanceof AnalogInputSimulationParameter) {
                    simulationParameter.setInternAnalogValue(0);
                }
            }
        }

        /**
         * Internal marker outputs are reset only if they have at least one out connector, the same
         * condition dispatchBinaryConnector checks.
         */
        private void clearBinaryConnector() {
            Iterator i = fObservedBinaryConnectors.iterator();
            while (i.hasNext()) {
                BinaryOutBlockConnector outBlockConnector = (BinaryOutBlockConnector) i.next();
                outBlockConnector.setBinaryValue(false);
            }
            i = fIMOutputBlocks.iterator();
            while (i.hasNext()) {
                OutputBlock outputBlock = (OutputBlock) i.next();

                if (outputBlock.getOutConnectorCount() > 0) {
                    outputBlock.setBinaryValue(false);
                }
            }

        }

        /**
         * First pass: connectors owned by network blocks are left to dispatchNetworkInfo. Contacts
         * whose referenced connector belongs to a network block take the contact's own value.
         * Every other connector reads its owner's digital value from the parser.
         */
        private void dispatchBinaryConnector() {
            Iterator i = fObservedBinaryConnectors.iterator();
            while (i.hasNext()) {
                BinaryOutBlockConnector outBlockConnector = (BinaryOutBlockConnector) i.next();
                if (outBlockConnector.getOwner() instanceof INetworkBlock) {
                    continue;
                }
                if ((outBlockConnector.getOwner() instanceof ContactBlock) &&
                        (((ContactBlock) outBlockConnector.getOwner()).getReferencedOutConnector().getOwner()
                                instanceof INetworkBlock)) {
                    outBlockConnector.setBinaryValue(((ContactBlock) outBlockConnector.getOwner()).getBinaryContactValue());
                    continue;
                }
                boolean binaryValue = fProcessImageParser.getDigitalValue(outBlockConnector.getOwner());
                outBlockConnector.setBinaryValue(binaryValue);
            }
            // dispatch values for internal markers until nothing changes any more

            int times = 0;
            boolean findChanged = false;
            do {
                i = fIMOutputBlocks.iterator();
                findChanged = false;
                while (i.hasNext()) {
                    OutputBlock outputBlock = (OutputBlock) i.next();
                    if (outputBlock.getOutConnectorCount() <= 0) {
                        continue;
                    }
                    // Both casts in this loop need the KOP parser that init picks for a
                    // WiringDiagramKop.
                    boolean binaryValue = ((KopProcessImageParser) fProcessImageParser).getIMOutputValue(outputBlock);
                    if (outputBlock.getBinaryValue() != binaryValue) {
                        outputBlock.setBinaryValue(binaryValue);
                        findChanged = true;
                        // Only one internal marker changes per pass, so contacts that reference
                        // markers are refreshed before the next marker is evaluated.
                        break;
                    }
                }

                // Re-reads each contact whose referenced connector belongs to an internal marker;
                // any changed contact also counts as a change for the pass.
                i = fObservedBinaryConnectors.iterator();
                while (i.hasNext()) {
                    BinaryOutBlockConnector outBlockConnector = (BinaryOutBlockConnector) i.next();
                    if (!(outBlockConnector.getOwner() instanceof ContactBlock)) {
                        continue;
                    }
                    if (((KopProcessImageParser) fProcessImageParser).isInternalMarker(((ContactBlock) outBlockConnector.getOwner()).getReferencedOutConnector().getOwner())) {
                        boolean binaryValue = fProcessImageParser.getDigitalValue(outBlockConnector.getOwner());
                        if (outBlockConnector.getBinaryValue() != binaryValue) {
                            outBlockConnector.setBinaryValue(binaryValue);
                            findChanged = true;
                        }
                    }
                }
                times++;
            } while (findChanged && (times <= 32));
            // Printed whenever a 33rd pass ran, even if that last pass changed nothing.
            if (times > 32) System.err.println("Dispatch Values for IM exit. Too deep recursion.");
        }

        /**
         * First pass: builds a map from the block referenced by a watched PID block's setpoint to
         * the list of watched PID blocks that reference it. PID blocks whose setpoint has no
         * reference are left out.
         */
        private void dispatchWatchedBlock() {
            Map watchedPIDBlockRefMap = new HashMap();
            Iterator watchedBlocksIterator = fTelegram.getWatchedBlocks().iterator();
            // pre-process watched blocks to init the map
            while (watchedBlocksIterator.hasNext()) {
                Block watchedBlock = (Block) watchedBlocksIterator.next();
                if (watchedBlock instanceof PIDBlock) {
                    AnalogOrBlockReference ref = ((PIDParameter) ((PIDBlock) watchedBlock).getParameter()).getSetpoint();
                    if (ref.getReference() != null) {
                        if (watchedPIDBlockRefMap.containsKey(ref.getReferenceToBlock())) {
                            ((List) watchedPIDBlockRefMap.get(ref.getReferenceToBlock())).add(watchedBlock);
                        } else {
                            List list = new ArrayList();
                            list.add(watchedBlock);
                            watchedPIDBlockRefMap.put(ref.getReferenceToBlock(), list);
                        }
                    }
                }
            }
            // Collects one text per UDF: watched blocks whose outermost block is a UDFBlock add
            // their line to that UDF instead of setting their own text.
            Map<UDFBlock, String> UDFParaTextMap = new HashMap<UDFBlock, String>();
            watchedBlocksIterator = fTelegram.getWatchedBlocks().iterator();
            while (watchedBlocksIterator.hasNext()) {
                Block watchedBlock = (Block) watchedBlocksIterator.next();
                Block udf = fWiringDiagram.getOutestBlock(watchedBlock);
                if (udf instanceof UDFBlock) {
                    // The first block of a UDF starts its text and later ones are appended. For
                    // example, texts "1" and "2" from two blocks in one UDF give "1\n2\n".
                    if (UDFParaTextMap.get(udf) == null) {
                        UDFParaTextMap.put((UDFBlock) udf, (String) watchedBlock.acceptVisitor(fActualValueVisitor) + "\n");
                    } else {
                        UDFParaTextMap.put((UDFBlock) udf, UDFParaTextMap.get(udf) +
                                (String) watchedBlock.acceptVisitor(fActualValueVisitor) + "\n");
                    }
                } else {
                    String currentParameterString = (String) watchedBlock.acceptVisitor(fActualValueVisitor);
                    watchedBlock.getParameter().setCurrentParameterText(currentParameterString);
                    // A PID setpoint is updated only when the referenced block is itself among the
                    // watched blocks, because only watched blocks reach this check.
                    if (watchedPIDBlockRefMap.containsKey(watchedBlock)) {
                        List refPIDBlock = (List) watchedPIDBlockRefMap.get(watchedBlock);
                        Iterator PIDBlockIter = refPIDBlock.iterator();
                        while (PIDBlockIter.hasNext()) {
                            ((PIDBlock) PIDBlockIter.next()).setOnlineTestSP(this.getSPValue(currentParameterString.trim()));
                        }
                    }
                }
            }
            for (UDFBlock udf : UDFParaTextMap.keySet()) {
                String paraText = UDFParaTextMap.get(udf);
                udf.getParameter().setCurrentParameterText(paraText);
            }
        }

        // 因为有的界面显示的SP还包含了文本所以先将其分割后转换成int值
        private int getSPValue(String currentParameterString) {
            // Tries three parses and returns 0, with a stack trace, if all fail: the whole string;
            // then the first space-separated token ("50 %" gives 50); then the second line of a
            // CRLF split ("SP\r\n50" gives 50).
            int result = 0;
            try {
                result = Integer.valueOf(currentParameterString.trim());
            } catch (Exception e) {
                try {
                    String[] arr = currentParameterString.trim().split(" ");
                    result = Integer.valueOf(arr[0].trim());
                } catch (Exception ex) {
                    try {
                        String[] arr = currentParameterString.trim().split("\r\n");
                        result = Integer.valueOf(arr[1].trim());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * The network image holds, in this order: one bit per NetworkNodeBlock, packed 8 per byte;
         * two bytes for each AnalogNetworkNodeBlock, which are skipped; one bit per SOutputBlock
         * starting on a fresh byte; and a two-byte word per SAnalogOutputBlock. Each group ends at
         * the first block of another class.
         */
        private void dispatchNetworkInfo() {
            int[] networkImage = fProcessImageParser.getNetworkInfoImage();
            if (fNetworkBlocks.length == 0 || networkImage.length == 0) {
                return;
            }
            int byteOffset = 0;
            int bitOffset = 0;
            boolean hasNetworkBlock = false;
            boolean hasSOutputBlock = false;
            int index;
            for (index = 0; index < fNetworkBlocks.length; index++) {
                if (fNetworkBlocks[index].getClass() != NetworkNodeBlock.class) {
                    break;
                }
                hasNetworkBlock = true;
                // For example, with 10 node blocks the last index 9 gives byteOffset 9 / 8 = 1, so
                // the increment after the loop moves to byte 2, past the two bytes the bits used.
                byteOffset = index / 8;
                bitOffset = index % 8;
                // Bits that fall beyond the received image are read as false.
                boolean value = byteOffset < networkImage.length && ((networkImage[byteOffset] >> bitOffset) & 1) == 1;
                ((BinaryOutBlockConnector) ((Block) fNetworkBlocks[index]).getOutConnector(0)).setBinaryValue(value);
            }
            if (hasNetworkBlock) {
                byteOffset++;
            }

            for (; index < fNetworkBlocks.length; index++) {  // skip analog network node values
                if (fNetworkBlocks[index].getClass() != AnalogNetworkNodeBlock.class) {
                    break;
                }
                byteOffset++;
                byteOffset++;
            }
            // temp marks the first SOutputBlock, so its bit positions count from 0 in the byte
            // where that group starts.
            int temp = index;
            for (; index < fNetworkBlocks.length; index++) {  // binary network output values
                if (fNetworkBlocks[index].getClass() != SOutputBlock.class) {
                    break;
                }
                hasSOutputBlock = true;
                bitOffset = (index - temp) % 8;
                boolean value = byteOffset < networkImage.length && ((networkImage[byteOffset] >> bitOffset) & 1) == 1;
                ((SOutputBlock) fNetworkBlocks[index]).setBinaryValue(value);
                // After the eighth bit of a byte the next byte begins. For example, 8 output
                // blocks advance here once and the check after the loop adds nothing, while 3
                // blocks advance only there.
                if ((index - temp) % 8 == 7) {
                    byteOffset++;
                }
            }
            if (hasSOutputBlock && (index - temp) % 8 != 0) {
                byteOffset++;
            }
            // analog network output values
            for (; index < fNetworkBlocks.length; index++) {
                if (fNetworkBlocks[index].getClass() != SAnalogOutputBlock.class) {
                    break;
                }
                // A word needs both bytes inside the image; if they are missing, the block keeps
                // its value and the offset does not move. The word is built by Util.makeWord from
                // the byte at the offset and the one after it.
                if (byteOffset < networkImage.length - 1) {
                    ((SAnalogOutputBlock) fNetworkBlocks[index]).setAnalogValue(Util.makeWord(networkImage[byteOffset],
                            networkImage[byteOffset + 1]));
                    byteOffset++;
                    byteOffset++;
                }
            }
        }

        /**
         * Header layout: for Logo8, the three section lengths are at 4, 5 and 6 and the header is
         * 7 bytes long; otherwise they are at 2, 3 and 4 and the header is 5 bytes long. After
         * these come optional one-byte lengths for network, message and data table, each present
         * only when its capability flag is set.
         */
        protected void parseSimulationTelegram(int[] buffer) {
            int blockResultValuesLength;
            int processImageLength;
            int actValueLength;
            int index;

            // For example, non-Logo8 hardware with network and data table support but no message
            // support gives 5 + 1 + 0 + 1 = 7: buffer[5] is the network length, buffer[6] is the
            // data table length, and the sections start at 7.
            int headerLength = (fWiringDiagram.getHardware() instanceof Logo8 ? 7 : 5)
                    + (fSupportNetwork ? 1 : 0) + (fSupportMsgOnlineTest ? 1 : 0) + (fSupportDataTable ? 1 : 0);
            if (buffer.length < headerLength) {
                return;
            }

            if (fWiringDiagram.getHardware() instanceof Logo8) {
                blockResultValuesLength = buffer[4];
                processImageLength = buffer[5];
                actValueLength = buffer[6];
                index = 7;
            } else {
                blockResultValuesLength = buffer[2];
                processImageLength = buffer[3];
                actValueLength = buffer[4];
                index = 5;
            }

            int networkInfoLength = 0;
            if (fSupportNetwork) {
                networkInfoLength = buffer[index];
                index += 1;
            }

            int msgValueLength = 0;
            if (fSupportMsgOnlineTest) {
                if (fWiringDiagram.getHardware() instanceof Logo8) {
                    msgValueLength = buffer[index];
                } else {
                    // Here the length is the upper seven bits and the lowest bit is the no-display
                    // flag. For example, 0x0B gives length 5 and sets the flag to true.
                    msgValueLength = (buffer[index] & 0xFE) >> 1;
                    // Set before setBuffer runs below, so the message center already uses this
                    // telegram's flag in the same cycle.
                    fMessageDataCenter.setIsNoMsgDisplayOnDevice((buffer[index] & 0x01) == 1);
                }
                index += 1;
            }

            int dtValueLength = 0;
            if (fSupportDataTable) {
                dtValueLength = buffer[index];
                index += 1;
            }

            // Any negative length, or a total past the buffer end, drops the whole telegram
            // without changing anything. The sum is computed as a long so large lengths cannot
            // overflow into a small value.
            if (blockResultValuesLength < 0 || processImageLength < 0 || actValueLength < 0
                    || networkInfoLength < 0 || msgValueLength < 0 || dtValueLength < 0) {
                return;
            }
            long totalLength = (long) index + blockResultValuesLength + processImageLength + actValueLength
                    + networkInfoLength + msgValueLength + dtValueLength;
            if (totalLength > buffer.length) {
                return;
            }

            // Sections are copied in header order, each starting where the previous one ended.
            int[] blockResultBuffer = new int[blockResultValuesLength];
            System.arraycopy(buffer, index, blockResultBuffer, 0, blockResultValuesLength);
            int[] processImageBuffer = new int[processImageLength];
            index += blockResultValuesLength;
            System.arraycopy(buffer, index, processImageBuffer, 0, processImageLength);
            int[] actValueBuffer = new int[actValueLength];
            index += processImageLength;
            System.arraycopy(buffer, index, actValueBuffer, 0, actValueLength);
            int[] networkInfoBuffer = new int[networkInfoLength];
            index += actValueLength;
            System.arraycopy(buffer, index, networkInfoBuffer, 0, networkInfoLength);
            int[] msgOnlineTestBuffer = new int[msgValueLength];
            index += networkInfoLength;
            System.arraycopy(buffer, index, msgOnlineTestBuffer, 0, msgValueLength);
            int[] dtOnlineTestBuffer = new int[dtValueLength];
            index += msgValueLength;
            System.arraycopy(buffer, index, dtOnlineTestBuffer, 0, dtValueLength);

            fProcessImageParser.setProcessImage(processImageBuffer);
            fProcessImageParser.setBlockResultImage(blockResultBuffer);
            fActualValueVisitor.setBuffer(actValueBuffer);

            if (fSupportNetwork) {
                fProcessImageParser.setNetworkInfoImage(networkInfoBuffer);
            }
            if (fSupportMsgOnlineTest) {
                fMessageDataCenter.setBuffer(msgOnlineTestBuffer);
            }
            if (fSupportDataTable) {
                fillVMValueOfDataTable(dtOnlineTestBuffer);
            }
        }

        /**
         * Passes a copy of the TDE bytes, so the message center never holds the array taken from
         * the exchange. With no message support, the TDE data is ignored.
         */
        private void parseTdeOnlineTelegram(int[] buffer) {
            if (fSupportMsgOnlineTest) {
                int[] tdeMsgOnlineBuffer = new int[buffer.length];
                System.arraycopy(buffer, 0, tdeMsgOnlineBuffer, 0, buffer.length);
                tdeMessageDataCenter.setBuffer(tdeMsgOnlineBuffer);
            }
        }

        /**
         * The first two bytes are a checksum with the low byte first; for example, 0x34 then 0x12
         * gives 0x1234. The reply is applied with the newest read request whose checksum matches,
         * and the previous request is still tried, so a reply to it can arrive after
         * setReadRequestedData replaced it.
         */
        private void fillVMValueOfDataTable(int[] dtOnlineTestBuffer) {
            // Needs more than two bytes, meaning at least one data byte after the checksum.
            if (dtOnlineTestBuffer.length > 2) {
                int checksum = (dtOnlineTestBuffer[0] | (dtOnlineTestBuffer[1] << 8));

                if (fDataTableReadReqNew != null && checksum == getReadReqChecksum(fDataTableReadReqNew)) {
                    writeVMViaReadBuffer(dtOnlineTestBuffer, fDataTableReadReqNew);
                } else if (fDataTableReadReqOld != null && checksum == getReadReqChecksum(fDataTableReadReqOld)) {
                    writeVMViaReadBuffer(dtOnlineTestBuffer, fDataTableReadReqOld);
                }
            }
        }

        /**
         * A read request is a count, then one triple per entry holding two address bytes and a
         * length, then two checksum bytes. The loop bound stops before those checksum bytes. Reply
         * data starts after its own two checksum bytes.
         */
        private void writeVMViaReadBuffer(int[] dtOnlineTestBuffer, int[] dataTableReadReqBuffer) {
            int bufferIndex = 2;

            for (int i = 1; i < dataTableReadReqBuffer.length - 2; i += 3) {
                int addr = Util.makeWord(dataTableReadReqBuffer[i], dataTableReadReqBuffer[i + 1]);
                int length = dataTableReadReqBuffer[i + 2];
                int newValue = 0;
                // A length of 1, 2 or 4 consumes that many reply bytes. Any other length consumes
                // none and calls writeVM with 0.
                if (length == 1) {
                    if (bufferIndex < dtOnlineTestBuffer.length) {
                        newValue = dtOnlineTestBuffer[bufferIndex];
                        // If the reply runs out, the method returns at once: earlier entries are
                        // already written and later ones are not.
                        bufferIndex++;
                    } else return;
                } else if (length == 2) {
                    if (bufferIndex < dtOnlineTestBuffer.length) {
                        int lowByte = dtOnlineTestBuffer[bufferIndex];
                        bufferIndex++;
                        if (bufferIndex < dtOnlineTestBuffer.length) {
                            int highByte = dtOnlineTestBuffer[bufferIndex];
                            bufferIndex++;
                            // The first reply byte of the pair goes as the second argument of
                            // makeWord.
                            newValue = Util.makeWord(highByte, lowByte);
                        } else return;
                    } else return;
                } else if (length == 4) {
                    if (bufferIndex < dtOnlineTestBuffer.length) {
                        int byte0 = dtOnlineTestBuffer[bufferIndex];
                        bufferIndex++;
                        if (bufferIndex < dtOnlineTestBuffer.length) {
                            int byte1 = dtOnlineTestBuffer[bufferIndex];
                            bufferIndex++;
                            if (bufferIndex < dtOnlineTestBuffer.length) {
                                int byte2 = dtOnlineTestBuffer[bufferIndex];
                                bufferIndex++;
                                if (bufferIndex < dtOnlineTestBuffer.length) {
                                    int byte3 = dtOnlineTestBuffer[bufferIndex];
                                    bufferIndex++;
                                    newValue = Util.makeSignedDoubleWord(byte0, byte1, byte2, byte3);
                                } else return;
                            } else return;
                        } else return;
                    } else return;
                }

                writeVM(length, addr, newValue);
            }
        }
    }

    /**
     * Holds every BinaryOutBlockConnector of the diagram and, for ladder diagrams, the first out
     * connector of the left power rail. It is cleared and refilled on each prepareInterpreter.
     */
    protected Vector fObservedBinaryConnectors = new Vector();  // list of BinaryOutBlockConnector
    /**
     * A single dispatcher object that getValueDispatcher re-initialises on each start.
     */
    protected ValueDispatcher fValueDispatcher;
    /** Thread of the latest start; a dispatcher thread of an earlier start ends at its check. */
    protected volatile Thread fDispatcherThread;
    /**
     * Owns the state machine that drives the dispatcher loop, and receives both exchange buffers.
     */
    protected OnlineTestProtocolHandler fOnlineTestProtocolHandler;
    protected DataExchange fTelegramBuffer;
    private DataExchange tdeTelegramBuffer;
    /**
     * The two most recent data table read requests; setReadRequestedData moves the newest one into
     * the old slot.
     */
    protected int[] fDataTableReadReqOld;
    protected int[] fDataTableReadReqNew;
    // ================= MSG =================
    public MessageDataCenter fMessageDataCenter;
    public MessageDataCenter tdeMessageDataCenter;

    @Override
    public void prepareInterpreter() {
        // The super call comes first, and the collected lists replace those of any earlier
        // preparation.
        super.prepareInterpreter();
        fNetworkBlocks = getNetworkBlocks().toArray();
        sortNetworkBlock(fNetworkBlocks);
        fOutputBlocks = fWiringDiagram.getOutputBlocks();

        if (fWiringDiagram instanceof WiringDiagramKop) {
            fIMOutputBlocks = ((WiringDiagramKop) fWiringDiagram).getIMOutputBlocks();
        } else {
            fIMOutputBlocks = new Vector();
        }
        fInputBlocks = fWiringDiagram.getInputBlocks();
        // Cleared before refilling, so repeated preparations do not observe the same connector
        // twice.
        fObservedBinaryConnectors.removeAllElements();
        Enumeration enumeration = fWiringDiagram.getAllOutConnectors().elements();
        while (enumeration.hasMoreElements()) {
            Object o = enumeration.nextElement();
            if (o instanceof BinaryOutBlockConnector) {
                fObservedBinaryConnectors.add(o);
            }
        }
        if (fWiringDiagram instanceof WiringDiagramKop) {
            fObservedBinaryConnectors.add(((WiringDiagramKop) fWiringDiagram).getLeftPowerRailBlock().getOutConnector(0));
        }
        Hardware hardware = fWiringDiagram.getHardware();
        // Stays -1 when getChecksum throws, and is stored as the old checksum either way.
        int checksum = -1;
        try {
            checksum = ((Logo) hardware).getChecksum(fWiringDiagram);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fWiringDiagram.setOldChecksum(checksum);
        fWiringDiagram.netOn(this, true);
    }

    /**
     * Uses instanceof, so subclasses of NetworkNodeBlock and SOutputBlock are included; a new
     * Vector is returned on each call.
     */
    public Vector getNetworkBlocks() {
        Vector networkBlocks = new Vector();
        Enumeration blockEnum = fWiringDiagram.getBlocks().elements();
        Block block = null;
        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();
            if (block instanceof NetworkNodeBlock || block instanceof SOutputBlock) {
                networkBlocks.add(block);
            }
        }
        return networkBlocks;
    }

    // insertion sort by number type, then by number
    private void sortNetworkBlock(Object[] source) {
        Block temp, inBlock = null;
        int i, j;
        // For example, (type, number) pairs (1,3), (0,5), (1,2) end as (0,5), (1,2), (1,3).
        for (i = 1; i < source.length; i++) {
            temp = (Block) source[i];
            for (j = i; j > 0; j--) {
                inBlock = (Block) source[j - 1];
                // A block moves left past every block that is not strictly smaller, so blocks with
                // equal type and number end up in reverse input order.
                if ((inBlock.getNumberType() < temp.getNumberType()) || ((inBlock.getNumberType() == temp.getNumberType()) && (inBlock.getNumber() < temp.getNumber()))) {
                    break;
                } else {
                    source[j] = source[j - 1];
                }
            }
            source[j] = temp;
        }
    }

    /**
     * fWiringDiagram must be set before the MessageDataCenter objects are created, because their
     * constructor calls updateMessageSize, which reads its hardware.
     */
    public OnlineTestInterpreter(LogoDrawing drawing) {
        super();
        fLogoDrawing = drawing;
        fWiringDiagram = fLogoDrawing.getWiringDiagram();

        init(fWiringDiagram);
        fMessageDataCenter = new MessageDataCenter();
        tdeMessageDataCenter = new MessageDataCenter();
    }

    private void init(WiringDiagram wiringDiagram) {
        fWiringDiagram = wiringDiagram;

        fTelegramBuffer = new DataExchange();
        tdeTelegramBuffer = new DataExchange();
        // The handler gets both exchange buffers here, and the dispatcher later receives the same
        // two objects through getValueDispatcher.
        fOnlineTestProtocolHandler = new OnlineTestProtocolHandler(this, fTelegramBuffer, tdeTelegramBuffer);
        fOnlineTestProtocolHandler.setWiringDiagram(fWiringDiagram);
    }

    /**
     * Updates only the diagram reference and the handler; the message centers keep their current
     * grid size until updateMessageSize is called.
     */
    public void setWiringDiagram(WiringDiagram wiringDiagram) {
        fWiringDiagram = wiringDiagram;
        fOnlineTestProtocolHandler.setWiringDiagram(fWiringDiagram);
    }

    @Override
    public StateMachine getStateMachine() {
        return fOnlineTestProtocolHandler.getStateMachine();
    }

    @Override
    public void start() {
        // Each start begins with an empty list of requested blocks, until setRequestedBlocks
        // supplies one.
        fOnlineTestProtocolHandler.setRequestedBlocks(new Vector());
        fOnlineTestProtocolHandler.setDataTransfer(fDataTransfer);
        fOnlineTestProtocolHandler.setTdeDataTransfer(tdeDataTransfer);
        fOnlineTestProtocolHandler.setTDEConnectStatus(true);
        fOnlineTestProtocolHandler.getStateMachine().start();
        // Storing the new thread makes any dispatcher thread from an earlier start return at its
        // next thread check.
        fDispatcherThread = new Thread(getValueDispatcher(), "ValueDispatcher");
        fDispatcherThread.start();
    }

    @Override
    public long getCurrentSimulationClockTime() {
        return 0;
    }

    @Override
    public long getCurrentSimulationTimerTime() {
        return 0;
    }

    public DataTransfer getDataTransfer() {
        return fDataTransfer;
    }

    public void setDataTransfer(DataTransfer dataTransfer) {
        fDataTransfer = dataTransfer;
    }

    // 在线模式下对TDE的支持
    public DataTransfer getTdeDataTransfer() {
        return tdeDataTransfer;
    }

    public void setTdeDataTransfer(DataTransfer tdeDataTransfer) {
        this.tdeDataTransfer = tdeDataTransfer;
    }

    /**
     * The checksum is stored after the entries, low byte first. For example, a count of 2 reads
     * the checksum from bytes 7 and 8; a null request gives 0.
     */
    public int getReadReqChecksum(int[] dataTableReadReq) {
        int checksum = 0;
        if (dataTableReadReq != null) {
            int counter = dataTableReadReq[0];
            checksum = (dataTableReadReq[3 * counter + 1]) | (dataTableReadReq[3 * counter + 2] << 8);
        }
        return checksum;
    }

    public ValueDispatcher getValueDispatcher() {
        if (fValueDispatcher == null) {
            // Needs fDataTransfer to be set, since the hardware is taken from it.
            fValueDispatcher = new ValueDispatcher(fTelegramBuffer, tdeTelegramBuffer, fDataTransfer.getHardware(), fWiringDiagram);
        } else {
            fValueDispatcher.init(fTelegramBuffer, tdeTelegramBuffer, fDataTransfer.getHardware(), fWiringDiagram);
        }
        return fValueDispatcher;
    }

    public void setRequestedBlocks(List requestedBlocks) {
        fOnlineTestProtocolHandler.setRequestedBlocks(requestedBlocks);
    }

    public void setReadRequestedData(int[] dataTableReadReq) {
        // Keeps one older request so fillVMValueOfDataTable can still match a reply sent for it.
        fDataTableReadReqOld = fDataTableReadReqNew;
        fDataTableReadReqNew = dataTableReadReq;
    }

    //==============================================
    public class MessageDataCenter {
        private int fContentsWidth;
        private int fTextLine;
        private int[] lineContents;
        private int[] lineOffsets;
        private int fCurrentMsgNumber = -1; // -1 if no message set
        private int fCurrentMsgCharsetID = 0;
        /**
         * Set from the main telegram header; when true, setBuffer blanks the grid instead of
         * decoding.
         */
        private boolean fIsNoMsgDisplayOnDevice;

        public MessageDataCenter() {
            updateMessageSize();
        }

        public boolean isNoMsgDisplayOnDevice() {
            return fIsNoMsgDisplayOnDevice;
        }

        public void setIsNoMsgDisplayOnDevice(boolean isMsgDisplayOnBM) {
            this.fIsNoMsgDisplayOnDevice = isMsgDisplayOnBM;
        }

        public int getCurrentMsgNumber() {
            return fCurrentMsgNumber;
        }

        public int getCurrentMsgCharsetID() {
            return fCurrentMsgCharsetID;
        }

        public int[] getLineOffsets() {
            return lineOffsets;
        }

        // returns a space when the position is invalid
        public int getValue(int x, int y) {
            if (x >= -1 && x <= fContentsWidth && y >= 0 && y <= fTextLine) {
                // x may be -1 up to fContentsWidth, so it is shifted by one. For example, width
                // 18, y = 1, x = -1 gives position 18. Positions inside the range but past the
                // array return 0, not a space.
                int pos = (fContentsWidth * y) + x + 1;
                if (pos < lineContents.length) {
                    return lineContents[pos];
                } else {
                    return 0;
                }
            } else {
                return ' ';
            }
        }

        public void setBuffer(int[] buffer) {
            int index = 0;
            // Byte 0 holds the message number in its low seven bits and the charset in its top
            // bit. Byte 1 is the bar count, and byte 2 is skipped. Then come fTextLine line
            // offsets, the grid contents and three bytes per bar.
            if ((buffer.length > 0) && !fIsNoMsgDisplayOnDevice) {
                fCurrentMsgNumber = (buffer[index] & 0x7F);
                fCurrentMsgCharsetID = (buffer[index] & 0x80) >> 7;
                // A one-byte buffer updates only the number and charset and leaves the grid as it
                // was.
                if (buffer.length < 2) {
                    return;
                }
                index++;
                int barCount = buffer[index];
                index += 2;

                // For example, with 4 lines of width 18 and 2 bars the buffer needs 3 + 4 + 72 + 6
                // = 85 bytes; if it is shorter, only the number and charset change.
                long requiredLength = (long) index + fTextLine + (long) fContentsWidth * fTextLine
                        + 3L * Math.max(barCount, 0);
                if (buffer.length < requiredLength) {
                    return;
                }

                for (int i = 0; i < fTextLine; i++) {
                    lineOffsets[i] = buffer[index];
                    index++;
                }

                for (int i = 0; i < fContentsWidth * fTextLine; i++) {
                    lineContents[i] = buffer[index];
                    index++;
                }

                for (int i = 0; i < barCount; i++) {
                    int pos = buffer[index];
                    // The bar position holds x in its low five bits and the line in the next
                    // three. For example, 0x45 gives x = 5 and y = 2.
                    int x = pos & 0x1F;
                    int y = (pos >> 5) & 7;
                    if (y >= fTextLine) {
                        // Bars on lines beyond the grid still use up their three bytes, which
                        // keeps the following bars aligned.
                        index += 3;
                        continue;
                    }
                    x -= lineOffsets[y];
                    if (x < -1) x = -1; //only display last pixel
                    index++;
                    long target = (long) fContentsWidth * y + x + 1;
                    // Each bar writes two cells at target and target + 1; a cell outside the grid
                    // is skipped, but its byte is still consumed.
                    if (target >= 0 && target < lineContents.length) {
                        lineContents[(int) target] = buffer[index];
                    }
                    index++;
                    if (target + 1 >= 0 && target + 1 < lineContents.length) {
                        lineContents[(int) (target + 1)] = buffer[index];
                    }
                    index++;
                }
            } else {
                // Reached with an empty buffer or when the device shows no message: there is no
                // current message, and the grid is filled with spaces.
                fCurrentMsgNumber = -1; // no msg
                for (int i = 0; i < fTextLine; i++) {
                    lineOffsets[i] = 0;
                }
                for (int i = 0; i < fContentsWidth * fTextLine; i++) {
                    lineContents[i] = ' ';
                }
            }
        }

        public void updateMessageSize() {
            // Logo8 uses 6 lines of 22 cells and other hardware uses 4 lines of 18 cells. New
            // arrays are allocated, so earlier contents are lost.
            if (fWiringDiagram.getHardware() instanceof Logo8) {
                fContentsWidth = 24 - 2;
                fTextLine = 6;
                lineContents = new int[fContentsWidth * 6];
                lineOffsets = new int[6];
            } else {
                fContentsWidth = 16 + 2;
                fTextLine = 4;
                lineContents = new int[fContentsWidth * 4];
                lineOffsets = new int[4];
            }
        }
    }

    //===============================================
    public int[] getDataTableReq() {
        // Returns only the newest request, not the older one still kept for matching replies.
        return fDataTableReadReqNew;
    }

    public MessageDataCenter getMessageDataCenter() {
        return fMessageDataCenter;
    }

    public MessageDataCenter getTdeMessageDataCenter() {
        return tdeMessageDataCenter;
    }

    @Override
    public int readIQMSimulationValue(int dataBlockType, int address){
        return 0;
    }
}
