// Stand-in for the MultiNet SDK (a game network that can't be reached here): an error report,
// which the stand-in never raises.
package com.quabelia.multinet;

public class MNErrorInfo {
}
