package app.util.comparator;

import java.util.Comparator;
import java.util.Date;

/**
 * Comparator for dates that orders null before any value
 *
 */
public class DateComparator implements Comparator<Date>{

	@Override
	public int compare(Date lhs, Date rhs){
		if(null == lhs && null == rhs){
			return 0;
		}
		if(null == lhs){
			return -1;
		}
		if(null == rhs){
			return 1;
		}
		// Both dates are non-null here, so the order is null first, then ascending time.
		return lhs.compareTo(rhs);	
	}
}
