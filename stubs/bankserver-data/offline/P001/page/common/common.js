/* Offline package P001 (common): shared page helper served by the stand-in bank server. */
window.mbankRoute = function () { return location.hash.replace(/^#/, ''); };
