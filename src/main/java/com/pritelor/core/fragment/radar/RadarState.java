package com.pritelor.core.fragment.radar;

/**
 * Value handed from RadarPresenter to RadarView. The presenter compares states by mode only.
 */
public class RadarState {

    /**
     * Display modes
     */
    enum Mode {
        Venues,
        Radar
    }

    /**
     * Mode for the presenter
     */
    private final RadarState.Mode mode;

    /**
     * Event or venue the radar is for, may be null
     */
    private final String eventId;


    /**
     * Created a new {@link RadarState}
     * @param mode the desired mode
     */
    public RadarState(Mode mode) {
        this(mode, null);
    }
    /**
     * Created a new {@link RadarState}
     * @param mode the desired mode
     */
    public RadarState(Mode mode, final String eventId) {
        this.mode = mode;
        this.eventId = eventId;
    }

    /**
     * Getter for the event id
     * @return {@link #eventId}
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * Getters for mode
     * @return {@link #mode}
     */
    public Mode getMode() {
        return mode;
    }
}
