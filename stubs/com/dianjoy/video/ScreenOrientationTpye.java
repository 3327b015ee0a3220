/* Stand-in for the DianView (Dianjoy) video SDK (com.dianjoy.video): only the members this project calls; see README. */
package com.dianjoy.video;

/** Spelled as the project spells it. */
public enum ScreenOrientationTpye {
    AUTO
}
