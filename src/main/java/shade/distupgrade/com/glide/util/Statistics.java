package shade.distupgrade.com.glide.util;

import java.util.ArrayList;
import java.util.List;

/**
 * simple data statistics generator.
 */
public class Statistics {	
	
  /**
   * Calculates the trimmed mean of a data set.
   * @param samples
   * @param percentTrimmed
   * @return trimmed mean
   */
  public static double getTrimmedMean(List<Number> samples, int percentTrimmed) throws StatisticsException {
  	if(samples == null || samples.isEmpty()) {
  		throw new StatisticsException("Can't calculate trimmed mean since number of samples is 0.");
  	}
  	if(percentTrimmed <= 0) {
  		throw new StatisticsException("Can't calculate trimmed mean of percentage <= 0");
  	}
		// Calculate number of samples to use
  	float trim = samples.size() * percentTrimmed / 100f;
    trim = (float) Math.round(trim);
    // make sure that we don't use more than total size
    trim = Math.min(samples.size(), trim);
    if(trim == 0) {
    	throw new StatisticsException("Can't trimm at element 0");
    }
    // sum up the leading samples
    double sum = 0d;
    for(int i=0; i<trim; i++) {
    	// longValue() drops any fractional part of each sample.
    	sum += samples.get(i).longValue();
    }
		return sum / trim;
	}

  /**
   * Calculates the trimmed mean of a data set.
   * @param samples
   * @param percentTrimmed
   * @return trimmed mean
   */
	public static double getTrimmedMean(int[] samples, int percentTrimmed) throws StatisticsException {
		List<Number> l = null;
  	// A null array turns into an empty list, which then raises the no-samples exception.
  	if(samples != null) {
  		l = new ArrayList<Number>(samples.length);
  		for (int i : samples) {
				l.add(i);
			}
  	} else {
  		l = new ArrayList<Number>();
  	}
	 return getTrimmedMean(l,percentTrimmed);
	}
	
}
