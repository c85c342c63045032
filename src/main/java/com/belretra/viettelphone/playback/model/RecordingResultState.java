package com.belretra.viettelphone.playback.model;

/**
 * The outcome of a recording request, handed to RecordingManager.OnResult.
 */
public class RecordingResultState {
}
