/*
 * Collects distinct DNs under each ID and passes the batch to a subclass transform. In synchronous
 * mode transformAndWait runs; otherwise transform runs only if the thread-limit check against the
 * semaphore passes. Each transform(serverID) call then clears the batch and the count whatever the
 * outcome, so records turned away by the thread check are not kept.
 */
package shade.distupgrade.com.glide.sys.ldap;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.HashMap;

import shade.distupgrade.com.glide.util.Semaphore;

public abstract class AbstractLDAPTransformQueue {
	protected HashMap fRecords = new HashMap(); 
	protected int fRecordCount = 0;
	protected boolean fWait = false;
	protected String fServerID;
	protected Semaphore fSemaphore;
	protected int fMaxThreads;
	
	/**
	 * A DN already listed under the same ID is rejected and not counted; fRecordCount totals DNs
	 * across all IDs.
	 */
	@GlideScriptable
	public boolean add(String id, String dn)
	{
		ArrayList m = (ArrayList)fRecords.get(id);
		if (m == null)
		{
			m = new ArrayList();
			fRecords.put(id, m);
		}
		if (m.contains(dn))
			return false;
		fRecordCount++;
		m.add(dn);
		return true;
	}
	/**
	 * fRecordCount is not updated to match the new map.
	 */
	public void setRecords(HashMap records)
	{
		fRecords = records;
	}
	public int getTotalCount()
	{
		return fRecordCount;
	}
	@GlideScriptable
	public boolean transform(String serverID)
	{
		boolean success = true;
		if (fRecords.size() == 0)
			return success;
		fServerID = serverID;
		
		if (fWait)
			transformAndWait();
		else{
			if (totalNumberOfTransformThreadsExceeded())
				success = false;
			else
				transform();
		}
		fRecords = new HashMap();
		fRecordCount = 0;
		return success;
	}
	protected void setSemaphore(Semaphore semaphore)
	{
		fSemaphore = semaphore;
	}
	
	protected void setSemaphore(Semaphore semaphore, int maxThreads)
	{
		fSemaphore = semaphore;
		fMaxThreads = maxThreads;
	}
	protected abstract void transformAndWait();
	protected abstract void transform();
	
	public void setSynchronous()
	{
		fWait = true;
	}
	
	/**
	 * Counts queued threads plus the semaphore's maximum size against fMaxThreads; 3 queued with
	 * size 5 against a limit of 8 reports exceeded. With no semaphore there is no limit.
	 */
	protected boolean totalNumberOfTransformThreadsExceeded() {
		if (fSemaphore == null)
			return false;
		
		int totalThreads = fSemaphore.getQueueLength() + fSemaphore.getMaxSize();
		
		if (totalThreads >= fMaxThreads)
		{
			String errorMsg = 
				"Too many open threads running for transform (max = " + 
				fMaxThreads + "). Failed to process LDAP changes transform." ;
			CommonLDAPUtil.logError(errorMsg, new Exception(errorMsg));
			return true;
		}
		
		return false;
	}
}
