package shade.distupgrade.com.glide.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Filter designed to return only the data that is wanted by the user in the
 * order they want it.
 * <p>
 * The filter takes advantage of the case where only a few of the rows
 * are wanted by using a sorted list of a specific length which removes data that isn't in demand.
 * Instead of sorting all of the data, each value is added to the map as data comes in
 * and values that are no longer needed are removed.
 *
 */
public class SortedFilter {
	
	private int fFirstRowWanted;
	private int fMax;
	
	/**
	 * defines sort order. True if ascending
	 */
	private boolean fAscending;

	private FilterComparator fComparator;
	private CustomTreeMap fTreeMap;
	
	/**
	 * Current number of rows processed thru this filter
	 */
	private int fCount;
	
	/**
	 * Constructor for a SortedFilter.
	 * 
	 * @param first
	 * 			The first row you want. The iterator will skip
	 * 			this many rows.
	 * @param last
	 * 			Limit the number of rows
	 * @param ascending
	 * 			Determines sort direction
	 */
	public SortedFilter(int first, int last, boolean ascending) {
		fFirstRowWanted = first;
		fMax = last;
		fAscending = ascending;
		fComparator = new FilterComparator();
		fTreeMap = new CustomTreeMap(fComparator);
	}
	
	/**
	 * adds a given object to the sorted object.<br>
	 * 
	 * might be ignored if it sorts after the last one kept
	 */
	public void add(Comparable c)  {	
		fCount++;
		if (quickIgnore(c)) {
			return;
		}
		fTreeMap.add(c);
		// With fMax of 0 or less, nothing is ever removed and every row is kept.
		if (fMax > 0 && fTreeMap.size() > fMax) {
			fTreeMap.removeLast();
		}
	}
	
	/**
	 * Return number of rows processed thru this filter
	 */
	public int getCount() {
		return fCount;
	}
	
	/**
	 * Determines max
	 */
	public int getMax() {
		return fMax;
	}
	
	/**
	 * Get an iterator on the entire list
	 */
	public Iterator getIterator() {
		return new CustomIterator(fTreeMap.entrySet(), fFirstRowWanted);
	}
	
	/**
	 * Determines sort direction
	 */
	public boolean getAscending() {
		return fAscending;
	}
	
	/**
	 * Returns true when this object is guaranteed not to be part of the max you want.
	 * It checks only against the last object that currently exists in the list.
	 */
	private boolean quickIgnore(Comparable c) {	
		
		if (fTreeMap.size() == 0) return false;
		
		// Once the map exceeds fMax, any value that sorts after the current last key can be
		// dropped without being stored; a limit of 0 or less keeps everything.
		if (fMax > 0 && fTreeMap.size() > fMax)  {
			return (fComparator.compare(c, fTreeMap.lastKey()) > 0);
		}
		
		return false;
	}

	/**
	 * Comparator for object in the filter
	 *
	 */
	private class FilterComparator implements Comparator {

		public FilterComparator() {
			super();
		}

		public int compare(Object arg0, Object arg1) {
			if (arg0 instanceof Comparable && arg1 instanceof Comparable) {
				return compare((Comparable) arg0, (Comparable) arg1);
			} else {
				throw new RuntimeException("Objects to be compared must both be Comparables");
			}
		}
		
		/**
		 * For descending order, the operands are swapped rather than the result negated.
		 */
		private int compare(Comparable a, Comparable b) {
			return getAscending() ? a.compareTo(b) : b.compareTo(a);
		}
	}
	
	/**
	 * Wrapper class for the comparables
	 */
	private class EntryWrapper {
		
		private LinkedList fList;
		
		public EntryWrapper(Comparable o) {
			fList = new LinkedList();
			fList.add(o);
		}

		public void add(Comparable o) {
			fList.add(o);
		}

		public int size() {
			return fList.size();
		}

		public Object removeLast() {
			return fList.removeLast();
		}

		public Iterator getIterator() {
			return fList.iterator();
		}
	}
	
	/**
	 * This is a version of TreeMap that allows for duplicates, where the order
	 * of the duplicates is neither guaranteed nor specified.
	 * 
	 * It does this by using comparable objects as keys, and a wrapper object to hold a list of these
	 * comparables for a given key.
	 * <p>
	 * It only overrides the methods that are needed to achieve its objective of allowing duplicate
	 * entries.
	 *
	 */
	private class CustomTreeMap extends TreeMap {
			
		private static final long serialVersionUID = -139939828581849980L;
		
		private int fSize;
		
		CustomTreeMap(Comparator c) {
			super(c);
		}

		/**
		 * Total number of comparables held, including duplicates
		 */
		public int size() {
			return fSize;
		}


		/**
		 * @see java.util.TreeMap#put(java.lang.Object, java.lang.Object)
		 */
		public Object put(Object k, Object v) {
			// All inserts must go through add() so that fSize stays accurate.
			throw new UnsupportedOperationException();
		}

		public boolean add(Comparable o) {
			EntryWrapper existing = (EntryWrapper) super.get(o);
			if ( existing != null) {
				existing.add(o);
			} else {
				super.put(o,new EntryWrapper(o));
			}
			fSize++;
			return true;
		}

		/**
		 * Remove one entry of the last key (see comparator)
		 */
		public void removeLast() {
			Object o = super.lastKey();
			// This removes the most recently added duplicate of the last key. The key itself is
			// dropped only when its list becomes empty.
			remove(o);
		}
		
		/**
		 * @see java.util.TreeMap#remove(java.lang.Object)
		 */
		public Object remove(Object o) {
			Object answer = null;
			EntryWrapper existing = (EntryWrapper) super.get(o);
			if (existing != null) {
				answer = existing.removeLast();
				if (answer != null) {
					fSize--;
				}
				
				if (existing.size() == 0) {
					super.remove(o);
				}
			}
			return answer;
		}

	}

	
	/**
	 * Iterator for custom tree map
	 */
	private class CustomIterator implements Iterator {
		Set fEntrySet;
		Iterator fEntrySetIterator;
		EntryWrapper fCurrentEntry;
		Iterator fEntryIterator;
		
		
		CustomIterator(Set entrySet, int firstRowWanted) {
			fEntrySet = entrySet;
			fEntrySetIterator = fEntrySet.iterator();
			// The first firstRowWanted elements are skipped, counting duplicates one by one.
			for (int i = 0; i < firstRowWanted && hasNext(); i++) {
				next();
			}
		}
		
		public boolean hasNext() {
			return (fEntryIterator != null && fEntryIterator.hasNext()) || fEntrySetIterator.hasNext();
		}

		public Object next() {
			if (!(hasNext()))  {
				// Running past the end returns null rather than throwing NoSuchElementException.
				return null;
			}
			if ( fEntryIterator == null || !fEntryIterator.hasNext() ) {
				nextEntry();
			}
			return fEntryIterator.next();
		}

		private void nextEntry() {
			Map.Entry entry = (Map.Entry) fEntrySetIterator.next();
			fCurrentEntry = (EntryWrapper) entry.getValue();
			fEntryIterator = fCurrentEntry.getIterator();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}
}
