package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;

/**
 * Speicherklasse für den Transfer des Meldetextes in den LOGO!. Im Gegensatz
 * zu der Superklasse wird hier der Speicher, sofern nicht alle Bytes auf einmal
 * übertragen werden sollen, in 16-Byte-Blöcken upgeloadet/downgeloadet.
 *
 * @see Memory8
 */
public class MessageMemory8 extends Memory8 {
        
        /**
         * Chooses the transfer mode. True hands transfer to the superclass in one piece. False,
         * the default, transfers in chunks of 16 elements.
         */
        protected boolean fAllByteAtOnce = false;
        
        public boolean isAllByteAtOnce() {
                return fAllByteAtOnce;
        }
        
        public void setAllByteAtOnce(boolean allByteAtOnce) {
                this.fAllByteAtOnce = allByteAtOnce;
        }

        protected MessageMemory8() {
        }

        /**
         * Erzeugt eine neue Instanz der Klasse
         * <code>MessageMemory8</code> mit dem Namen "Meldetext" und der Blockgröße 12.
         *
         * @param startAdresse die Adresse im LOGO! RAM, von der der Memory beginnen soll.
         * @param memorySize die Größe des Mememory in Blöcken der Blockgröße
         * @throws IllegalArgumentException wenn die Klasse nicht initialisiert werden konnte
         * @see #MessageMemory8(String, int, int)
         * @see #MessageMemory8(String, int, int, int)
         */
        public MessageMemory8(int startAdresse, int memorySize) throws IllegalArgumentException {
                this("Meldetext", startAdresse, memorySize, 12);
        }

        /**
         * Erzeugt eine neue Instanz der Klasse
         * <code>MessageMemory8</code> mit der Blockgröße 12.
         * @param s der Name des Speichers
         * @param startAdresse die Adresse im LOGO! RAM, von der der Memory beginnen soll.
         * @param memorySize die Größe des Mememory in Blöcken der Blockgröße
         * @throws IllegalArgumentException wenn die Klasse nicht initialisiert werden konnte
         */
        public MessageMemory8(String s, int startAdresse, int memorySize)
                throws IllegalArgumentException {
                this(s, startAdresse, memorySize, 12);
        }

        public MessageMemory8(String s, int startAdresse, int memorySize, int blockSize)
                throws IllegalArgumentException {
                super(s, startAdresse, memorySize, blockSize);
        }

        /**
         * In chunk mode the array length must be a multiple of 16, because every pass copies
         * exactly BLOCK_LEN elements. With block size 32 and 200 blocks, 6400 bytes are written as
         * 400 chunks.
         */
        public void download(DataTransfer dt) throws TransmissionFailedException {
                if(isAllByteAtOnce()) {
                        super.download(dt);
                } else {
                        final int BLOCK_LEN = 16;
                        int[] memory = asArray();
                        // One buffer is reused for every chunk and overwritten on each pass before
                        // it is written.
                        int[] memoryBlock = new int[BLOCK_LEN];
                        int adress = fTansferStartAdress;
                        int endAdress = adress + memory.length;
                        int srcAdress = 0;
                        while(adress < endAdress) {
                                System.arraycopy(memory, srcAdress, memoryBlock, 0, BLOCK_LEN);
                                srcAdress += BLOCK_LEN;
                                dt.writeByteArray(adress, memoryBlock);
                                adress += BLOCK_LEN;
                        }
                }
        }

        /**
         * After init(0), the first byte of every block is set to 0xff. The other bytes keep what
         * init(0) left.
         */
        public Memory init() {
                init(0);
                int size = size();
                for(int i=0;i<size;i++) {
                        fMemory[i][0] = 0xff;
                }
                // The cursor goes back to block 0, byte 0, so the next put starts at the
                // beginning.
                fBlockIndex = 0;
                fByteIndex = 0;

                return this;
        }

        /**
         * Chunk mode reads 16 bytes per request until size() * getBlockSize() bytes are covered.
         * The total should be a multiple of 16, or the last request runs past the end address.
         */
        public void upload(DataTransfer dt)
                throws TransmissionFailedException {
                if(isAllByteAtOnce()) {
                        super.upload(dt);
                } else {
                        final int BLOCK_LEN = 16;
                        int adress = fTansferStartAdress;
                        int endAdress = adress + size() * getBlockSize();
                        int[] data = null;
                        // Each chunk is added with put, so the cursor must start at the first
                        // byte.
                        setPosition(0, 0);
                        try {
                                while (adress < endAdress) {
                                        data = dt.readByteArray(adress, BLOCK_LEN);
                                        for (int i = 0; i < BLOCK_LEN; i++) {
                                                put(data[i]);
                                        }
                                        adress = adress + BLOCK_LEN;
                                }
                        } catch (TransmissionFailedException tfe) {
                                throw tfe;
                        }
                }
        }
}
