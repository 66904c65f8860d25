// Stand-in for the MultiNet SDK (a game network that can't be reached here): the floating network
// button, which the stand-in does not show.
package com.quabelia.multinet;

public class MNDirectButton {
    public static void initWithLocation(int location) {
    }
}
