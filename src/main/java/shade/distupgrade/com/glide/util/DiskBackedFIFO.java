package shade.distupgrade.com.glide.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A DiskBackedFIFO provides an OutputStream and an InputStream, arranging
 * for data written to the OutputStream to be readable in the same order
 * from the InputStream without being constrained to a fixed size.
 * <p>Data is transferred in blocks whose size is given at construction
 * time.  Each full block is written to a temporary file in the given
 * working directory; blocks that have been read are put on a free chain
 * and reused for new data.  The temporary file is created upon construction.
 * <p>Instances may not be reused - each stream can be requested only once.
 * When all data has been read, close() releases the temporary file.
 * <p>Every block carries a 13 byte header (next block number, byte count
 * and EOF flag), so the data capacity of a block is its size minus 13.
 */
public class DiskBackedFIFO {
	public static final int DEFAULT_BLOCK_SIZE = 131072;
	public static final String BACKING_FILE_PREFIX = "dbFIFO";
	public static final String BACKING_FILE_SUFFIX = ".tmp";
	private long fStoredRoot;
	private long fAvailableRoot;
	private long fHighestUsedBlock;
	private DBFInputStream fInputStream;
	private DBFOutputStream fOutputStream;
	private int fBlockSize;
	private RandomAccessFile fFile;
	private File fTempFile;
	/**
	 * Initialize a DiskBackedFIFO with the given work directory and block size
	 * @param aWorkDirectory - a work directory for the temporary file
	 * @param aBlockSize - the number of bytes in a block, including the header
	 */
	public DiskBackedFIFO (File aWorkDirectory, int aBlockSize)
		throws java.io.IOException {
		fStoredRoot = -1;
		fAvailableRoot = -1;
		// The highest block number handed out so far; a new block is numbered one past it, so the
		// file only grows when the free chain is empty.
		fHighestUsedBlock = -1;
		fBlockSize = aBlockSize;
		fTempFile = File.createTempFile (BACKING_FILE_PREFIX, BACKING_FILE_SUFFIX,
			aWorkDirectory);
		fFile = new RandomAccessFile (fTempFile, "rw");
	}
	/**
	 * Initialize a DiskBackedFIFO with the given work directory,
	 * and default block size.
	 * @param aWorkDirectory - a work directory for the temporary file
	 */
	public DiskBackedFIFO (File aWorkDirectory) throws java.io.IOException {
		this (aWorkDirectory, DEFAULT_BLOCK_SIZE);
	}
	private static class Block {
		private int fBlockSize;
		private long fBlockNumber;
		private int fDataBytes;
			// max capacity of block for data
		private int fIndex;
			// may have semantics of index for I/O or count of entries
		private long fNextBlock;
		private int fBytes;
			// count of data bytes stored in the block
		private boolean fEOF;
			// flags EOF
		private byte [] fData;
			// the block data
		private Block (int aBlockSize, long aBlockNumber) {
			fBlockSize = aBlockSize;
			fBlockNumber = aBlockNumber;
			// 13 header bytes: an 8 byte next block number, a 4 byte count and a 1 byte EOF flag.
			// With the default 131072 byte block, 131059 bytes carry data.
			fDataBytes = fBlockSize - 13;
			fData = new byte [fDataBytes];
		}
	} // class Block
	/**
	 * Obtain a block from the file structure.  Either produce a new block or
	 * reuse one from the free chain.
	 */
	private Block allocate () throws java.io.IOException {
		Block aBlock;
		// The free chain is threaded through the first 8 bytes of each freed block, which
		// readBlock overwrites with the previous chain head.
		if (fAvailableRoot == -1) {
			aBlock = new Block (fBlockSize, ++fHighestUsedBlock);
		} else {
			aBlock = new Block (fBlockSize, fAvailableRoot);
			// The block number is scaled by the block size to get the file offset; block 3 of
			// 131072 bytes starts at byte 393216.
			fFile.seek (fBlockSize * fAvailableRoot);
			fAvailableRoot = fFile.readLong ();
		}
		return aBlock;
	}
	/**
	 * Writes a block and notifies a reader waiting in readBlock.
	 */
	private void writeBlock (Block aBlock) throws java.io.IOException {
		// fIndex counts the bytes written so far, so it becomes the stored count read back by the
		// input side.
		aBlock.fBytes = aBlock.fIndex;
		fFile.seek (fBlockSize * aBlock.fBlockNumber);
		fFile.writeLong (aBlock.fNextBlock);
		fFile.writeInt (aBlock.fBytes);
		fFile.writeBoolean (aBlock.fEOF);
		fFile.write (aBlock.fData);
		// Only the first block written sets the root; later blocks are reached through the
		// fNextBlock links that the writer set before writing them.
		if (fStoredRoot == -1) {
			fStoredRoot = aBlock.fBlockNumber; // inform any reading thread
		}
		// The caller must hold this instance's monitor, or notify throws
		// IllegalMonitorStateException.
		notify ();
	}
	/**
	 * Read the next stored block from the file, waiting until one is
	 * available.  Callers synchronize on this instance.  The block read is
	 * put on the free chain.
	 */
	private Block readBlock () throws java.io.IOException {
		Block aBlock;
		try {
			// A stored block that the writer is still filling cannot be read yet; waiting ends
			// once the writer moves past it or closes the stream.
			while (fStoredRoot == -1
				|| (!fOutputStream.fClosed
					&& fStoredRoot == fOutputStream.fBlock.fBlockNumber)) {
				wait ();
			}
		} catch (InterruptedException exc) {
			throw new java.io.IOException
				("Interrupted while waiting for block to be read");
		}
		fFile.seek (fStoredRoot * fBlockSize);
		aBlock = new Block (fBlockSize, fStoredRoot);
		aBlock.fNextBlock = fFile.readLong ();
		aBlock.fBytes = fFile.readInt ();
		aBlock.fEOF = fFile.readBoolean ();
		fFile.read (aBlock.fData);
		// Advancing the root before freeing the block keeps the stored chain and the free chain
		// disjoint.
		fStoredRoot = aBlock.fNextBlock;
		long aBlockNumber = aBlock.fBlockNumber;
		// cycle buffer into free chain
		fFile.seek (aBlockNumber * fBlockSize);
		fFile.writeLong (fAvailableRoot);
		fAvailableRoot = aBlockNumber;
		return aBlock;
	}
	private class DBFOutputStream extends java.io.OutputStream {
		private Block fBlock;
			// potential block on which to write out
		private boolean fClosed;
			// semiprivate flag of whether Stream is closed
		public void write (int aValue) throws java.io.IOException {
			if (fClosed) {
				throw new java.io.IOException ("Stream is closed");
			}
			if (fBlock == null) {
				synchronized (DiskBackedFIFO.this) {
					fBlock = allocate (); // get first block if uninitialized
				}
			}
			if (fBlock.fIndex >= fBlock.fDataBytes) {
				synchronized (DiskBackedFIFO.this) {
					// The next block is allocated first so its number can go into the header of
					// the block being flushed.
					Block aNextBlock = allocate (); // allocate next first
					fBlock.fNextBlock = aNextBlock.fBlockNumber;
					writeBlock (fBlock);
					fBlock = aNextBlock;
				}
			}
			fBlock.fData [fBlock.fIndex++] = (byte) aValue;
		}
		public void close () throws java.io.IOException {
			synchronized (DiskBackedFIFO.this) {
				// The flag is set under the monitor, so a reader sees it only once the final
				// block is written and no longer waits on the block held by the writer.
				fClosed = true;
				if (fBlock == null) { // closed without any write: an empty block carries the EOF
					fBlock = allocate ();
				}
				fBlock.fEOF = true; // last block marks the end of the data
				writeBlock (fBlock);
			}
		}
	} // class DBFOutputStream
	private class DBFInputStream extends java.io.InputStream {
		private Block fBlock;
			// block currently being read if any
		public int read () throws java.io.IOException {
			if (fBlock == null) { // first read required
				synchronized (DiskBackedFIFO.this) {
					fBlock = readBlock ();
				}
			}
			// After the last byte of a block, the EOF flag decides between end of data and waiting
			// for the next block.
			if (fBlock.fIndex >= fBlock.fBytes) {
				if (fBlock.fEOF) {
					return -1;
				}
				synchronized (DiskBackedFIFO.this) {
					fBlock = readBlock ();
				}
			}
			// The mask maps signed bytes to 0..255, so that -1 stays reserved for end of data.
			return 0xFF & fBlock.fData [fBlock.fIndex++]; // ensure >= 0
		}
	} // class DBFInputStream
	void closeRandomAccessFile () {
		if (fFile != null) {
			try {
				fFile.close ();
			} catch (IOException e){}
		}
	}
	/**
	 * This releases the backing file even if unread data remains; further reads or writes then
	 * fail on the closed file.
	 */
	public synchronized void close () {
		closeRandomAccessFile ();
		deleteTempFile ();

	}
	void deleteTempFile () {
		if (fTempFile != null) {
			fTempFile.delete ();
		}
	}
	/**
	 * Get the OutputStream which can be used to write out to the FIFO.  Data
	 * is passed on to the input side block by block; calling close writes the
	 * remaining data and prevents further writes.
	 * @return OutputStream - the FIFO output data path
	 */
	public java.io.OutputStream getOutputStream () {
		// Each stream can be requested only once, since the block state lives in the single stream
		// instance.
		if (fOutputStream != null) {
			throw new IllegalStateException (
				"Attempted to get multiple output streams"
					+ " from a single DiskBackedFIFO instance");
		}
		fOutputStream = new DBFOutputStream ();
		return fOutputStream;
	}
	/**
	 * Get the InputStream which can be used to read from the FIFO.  Data read
	 * from this stream appears in exactly the order in which it is written to
	 * the output stream.  EOF (-1) is returned upon exhaustion of the data
	 * written.  Reads block until the writer has supplied a further block.
	 * @return InputStream - the FIFO input data path
	 */
	public java.io.InputStream getInputStream () {
		if (fInputStream != null) {
			throw new IllegalStateException (
				"Attempted to get multiple input streams"
					+ " from a single DiskBackedFIFO instance");
		}
		fInputStream = new DBFInputStream ();
		return fInputStream;
	}
}
