package app.util.comparator;

import java.util.Comparator;

/**
 * A string comparator that ignores case and checks for null values
 * 
 *
 */
@Deprecated
public class CaseInsensitiveComparator implements Comparator<String>{
	/**
	 * checks whether the two values are the same ignoring case
	 * returning null as less then a value
	 * Two null values are equal
	 */
	@Override
	public int compare(String lhs, String rhs) {
		// Nulls sort first. Otherwise "abc" and "ABC" compare as 0 because case is folded before
		// comparing.
		if(null == lhs && null == rhs){
			return 0;
		}
		if(null == lhs){
			return -1;
		}
		if(null == rhs){
			return 1;
		}
		return lhs.compareToIgnoreCase(rhs);	
	}
}
