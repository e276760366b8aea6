package app.util.comparator;

import com.pritelor.multievent.data.EventDTO;

import java.util.Comparator;

/**
 * Comparator to compare two events by distance from an origin point
 *
 */
@Deprecated
public class DistanceComparator implements Comparator<EventDTO> {
	private final double originLatitude;
	private final double originLongitude;

	/**
	 * Basic constructor for this
	 * @param originLatitude the origin latitude
	 * @param originLongitude the origin longitude
	 **/
	public DistanceComparator(double originLatitude, double originLongitude){
		this.originLatitude = originLatitude;
		this.originLongitude = originLongitude;
	}

	/** Helper function to return distance in kilometers of a to b coordinate */
	private static double distanceInKmFromAToB(double latA, double lonA, double latB, double lonB) {
		double latARad = Math.toRadians(latA);
		double latBRad = Math.toRadians(latB);
		double latDiff = Math.toRadians(latB - latA);
		double lonDiff = Math.toRadians(lonB - lonA);

		// Haversine formula: a is the squared half-chord length between the points and c is the
		// central angle in radians.
		double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2)
				+ Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2)
				* Math.cos(latARad) * Math.cos(latBRad);
		double c = 2 * Math.asin(Math.sqrt(a));

		// 6371 is the mean Earth radius in km. For example, one degree of latitude gives 6371 *
		// π/180 ≈ 111.2 km.
		return 6371 * c;
	}

	@Override
	public int compare(EventDTO eventDto, EventDTO otherEventDto) {
		// Both distances are recomputed on every comparison. Events at equal distance compare as
		// 0.
		double aDistance = distanceInKmFromAToB(originLatitude, originLongitude, eventDto.getLatitude(), eventDto.getLongitude());
		double bDistance = distanceInKmFromAToB(originLatitude, originLongitude, otherEventDto.getLatitude(), otherEventDto.getLongitude());
		return Double.compare(aDistance, bDistance);
	}
}
