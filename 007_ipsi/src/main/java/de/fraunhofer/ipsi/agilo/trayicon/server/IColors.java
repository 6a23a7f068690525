package de.fraunhofer.ipsi.agilo.trayicon.server;

import java.awt.Color;

/**
 * Colors used to show error, warning and okay states.
 */
public interface IColors {

  /**
   * Fixed RGB values for error, warning and okay states.
   */
  Color ERROR = new Color(234, 55, 55);
  Color WARNING = new Color(246, 169, 57);
  Color OKAY = new Color(103, 187, 21);

}
