/*
 * QoS beacon script: a CommonJS module that ScriptDispatcher loads from the app's assets.
 * settings: what a playback session reads when it starts (milestone percentages; heartbeat rules
 * "from-to,every|from+,every" in seconds; TIME_INTERVAL REAL_WATCHED_TIME stops the heartbeat
 * clock while paused).
 * track(p) and trackMedia(p) give the form QosTracker posts: every field of the event as it is.
 * An event without its type, or MediaCollector's placeholder for a player not yet open, answers
 * errorCode EVENTUNDEFINED, which is not posted.
 */
exports.settings = {
    VOD_MILESTONES: '25,50,75,100',
    LIVE_DURATION: '1-60,10|61+,60',
    VOD_DURATION: '1-60,10|61+,60',
    TIME_INTERVAL: 'REAL_WATCHED_TIME',
    OVER_SEEK_MILESTONE: 'false'
};

function form(p, typeKey) {
    if (p.errorCode == 'EVENTUNDEFINED' || p[typeKey] == null) {
        return {errorCode: 'EVENTUNDEFINED', errorMsg: String(p.errorMsg || 'no ' + typeKey)};
    }
    var out = {};
    for (var key in p) {
        if (p[key] != null) {
            out[key] = p[key];
        }
    }
    return out;
}

exports.track = function (p) {
    return form(p, '_trackType');
};

exports.trackMedia = function (p) {
    return form(p, '_mediaAction');
};
