/*
 * Google Analytics script: a CommonJS module that ScriptDispatcher loads from the app's assets.
 * track(p): a page shown (PAGE START) becomes a screen view named after the page; other app
 * events become GA events (category, action, label, numeric value). Page stops and clicks are
 * not screen views: they answer errorCode EVENTUNDEFINED, which GaTracker does not send.
 * trackMedia(p): a playback event becomes a VIDEO event whose action is the media action.
 * gaDimension and gaMetric are CSV lists: position i is custom dimension / metric i + 1
 * (1 subscriber, 2 VIP, 3 app version, 4 page detail; metric 1 play time in seconds).
 */
exports.settings = {
    VOD_MILESTONES: '25,50,75,100',
    LIVE_DURATION: '1-60,10|61+,60',
    VOD_DURATION: '1-60,10|61+,60',
    TIME_INTERVAL: 'REAL_WATCHED_TIME',
    OVER_SEEK_MILESTONE: 'false'
};

function text(v) {
    return v == null ? '' : String(v);
}

function dimensions(p) {
    return [p.hasSubscription, p.isVip, p.appVersion, p.page_detail].map(text).join(',');
}

exports.track = function (p) {
    if (p._trackType == 'PAGE') {
        if (p._trackAction != 'START' || p.pageName == null) {
            return {errorCode: 'EVENTUNDEFINED', errorMsg: 'not a screen view'};
        }
        return {screenName: text(p.pageName), gaDimension: dimensions(p)};
    }
    return {
        category: text(p._trackCategory || p._trackType),
        action: text(p._trackAction),
        label: text(p.errorCode || p.pageName),
        value: 0,
        gaDimension: dimensions(p)
    };
};

exports.trackMedia = function (p) {
    if (p._mediaAction == null) {
        return {errorCode: 'EVENTUNDEFINED', errorMsg: text(p.errorMsg)};
    }
    return {
        category: 'VIDEO',
        action: text(p._mediaAction),
        label: text(p.name || p.id),
        value: Number(p._pctValue || 0),
        gaDimension: dimensions(p),
        gaMetric: text(p._playTime)
    };
};
