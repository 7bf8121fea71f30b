/*
 * Presents a modal settings dialog that takes its starting state from the shared Utility.myProps
 * object and writes changes back into it. Distance-unit and update-check choices are stored as
 * soon as they are clicked. Latitude, longitude and grid square are converted into one another
 * through HamCalc and stored only when Enter is pressed in one of those fields. The data-source
 * buttons show the stored source, and the QRZ credential fields appear only for that source and
 * are saved only when OK is pressed. Callers construct the dialog and then call Execute, which
 * positions it over a parent frame and waits until it is disposed.
 */
package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ConfigDialog extends JDialog {

  private static final long serialVersionUID = 4040927962650700847L;
  /**
   * Holds the three stacked sections and is also the parent component for the error boxes shown by
   * updateGrid and updateLatLon.
   */
  private final JPanel contentPanel = new JPanel();
  private JTextField textGrid;
  private JTextField textLatitude;
  private JTextField textLongitude;
  /**
   * Distance unit choices, kept in one ButtonGroup so at most one is selected; each stores its own
   * numeric code when clicked.
   */
  private JRadioButton rdbtnStatueMile;
  private JRadioButton rdbtnNauticalMile;
  private JRadioButton rdbtnKilometer;
  private JCheckBox chCheckUpdate;
  /**
   * Data source choices, also grouped; the constructor selects the one matching the stored source
   * code.
   */
  private JRadioButton rbLocal;
  private JRadioButton rdHamQTH;
  private JRadioButton rdQRZ;
  private JRadioButton rdN7YG;
  /**
   * Credential widgets that SetQRZXMLState shows only while the QRZ source is selected.
   */
  private JLabel lblQrzxmlUserName;
  private JLabel lblQrzxmlPassword;
  private JTextField textQRZUser;
  private JTextField textQRZPassword;

  /**
   * Launch the application.
   */
  public static void main(String[] args) {
    // Opens the dialog with no parent; the constructor reads Utility.myProps, so those properties
    // must already be available.
    try {
      ConfigDialog dialog = new ConfigDialog();
      dialog.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create the dialog.
   */
  public ConfigDialog() {
    // Application modality makes setVisible, including the call in Execute, wait until OK or
    // closing the window disposes the dialog.
    setModalityType(ModalityType.APPLICATION_MODAL);
    setModal(true);
    getContentPane().setBackground(new Color(Utility.myProps.getBackColor()));
    setIconImage(
        Toolkit.getDefaultToolkit().getImage(ConfigDialog.class.getResource("/com/lorrimex/calllookup/icon.png")));
    // Initial bounds only; the final pack() recomputes the size from the components' preferred
    // sizes.
    setBounds(100, 100, 339, 385);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setOpaque(false);
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    // One column of three equal rows: location, distance unit, and data source.
    contentPanel.setLayout(new GridLayout(3, 1, 2, 2));
    {
      JPanel panel = new JPanel();
      panel.setOpaque(false);
      panel.setBorder(new TitledBorder(null, "My Location", TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(panel);
      // Odd columns and rows are gaps, so components sit in column 2 (labels) or 4 (fields) and in
      // rows 2, 4 and 6.
      panel.setLayout(new FormLayout(
          new ColumnSpec[] {
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
              FormFactory.DEFAULT_COLSPEC,
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
              ColumnSpec.decode("default:grow"),
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,},
          new RowSpec[] {
              FormFactory.LINE_GAP_ROWSPEC,
              RowSpec.decode("fill:default:grow"),
              FormFactory.LINE_GAP_ROWSPEC,
              RowSpec.decode("fill:default:grow"),
              FormFactory.LINE_GAP_ROWSPEC,
              RowSpec.decode("fill:default:grow"),
              FormFactory.LINE_GAP_ROWSPEC,}));
      {
        JLabel lblGridSquare = new JLabel("Grid Square");
        lblGridSquare.setFont(new Font("Verdana", Font.PLAIN, 12));
        // Row 6 places the grid square below latitude (row 2) and longitude (row 4), even though
        // it is added first.
        panel.add(lblGridSquare, "2, 6, right, default");
      }
      {
        textGrid = new JTextField();
        // Only Enter triggers conversion; a grid edit left without pressing Enter changes neither
        // the coordinate fields nor the stored properties.
        textGrid.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              updateLatLon(textGrid.getText());
            }
          }
        });
        textGrid.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(textGrid, "4, 6, fill, default");
        textGrid.setColumns(10);
      }
      {
        JLabel lblLatitude = new JLabel("Latitude");
        lblLatitude.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(lblLatitude, "2, 2, right, default");
      }
      {
        textLatitude = new JTextField();
        // Enter in either coordinate field passes the text of both fields, so both must parse
        // before anything is stored.
        textLatitude.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              updateGrid(textLatitude.getText(), textLongitude.getText());
            }
          }
        });
        textLatitude.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(textLatitude, "4, 2, fill, default");
        textLatitude.setColumns(10);
      }
      {
        JLabel lblLongitude = new JLabel("Longitude");
        lblLongitude.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(lblLongitude, "2, 4, right, default");
      }
      {
        textLongitude = new JTextField();
        textLongitude.addKeyListener(new KeyAdapter() {
          public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              updateGrid(textLatitude.getText(), textLongitude.getText());
            }
          }
        });
        textLongitude.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(textLongitude, "4, 4, fill, default");
        textLongitude.setColumns(10);
      }
    }
    {
      JPanel panel = new JPanel();
      panel.setOpaque(false);
      panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(panel);
      panel.setLayout(new FormLayout(
          new ColumnSpec[] {
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
              ColumnSpec.decode("pref:grow"),
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
              ColumnSpec.decode("pref:grow"),
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
              ColumnSpec.decode("pref:grow"),
              FormFactory.LABEL_COMPONENT_GAP_COLSPEC,},
          new RowSpec[] {
              FormFactory.LINE_GAP_ROWSPEC,
              RowSpec.decode("pref:grow"),
              FormFactory.LINE_GAP_ROWSPEC,
              RowSpec.decode("pref:grow"),
              FormFactory.LINE_GAP_ROWSPEC,
              RowSpec.decode("pref:grow"),
              FormFactory.LINE_GAP_ROWSPEC,}));
      {
        JLabel lblTerminateInputsWith = new JLabel("Terminate Inputs with the Enter Key");
        lblTerminateInputsWith.setFont(new Font("Verdana", Font.BOLD, 12));
        // Spans five columns from column 2 through 6, centring the hint across all three radio
        // buttons below.
        panel.add(lblTerminateInputsWith, "2, 2, 5, 1, center, default");
      }
      {
        JLabel lblDistanceCalculationSelection = new JLabel("Distance Calculation Selection");
        lblDistanceCalculationSelection.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(lblDistanceCalculationSelection, "2, 4, 5, 1, center, default");
      }
      {
        rdbtnStatueMile = new JRadioButton("Statue Mile");
        rdbtnStatueMile.setOpaque(false);
        rdbtnStatueMile.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Distance codes used here and in the constructor's switch: 0 statute mile, 1 nautical
            // mile, 3 kilometer.
            Utility.myProps.setDistanceType(0);
          }
        });
        rdbtnStatueMile.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(rdbtnStatueMile, "2, 6");
      }
      {
        rdbtnNauticalMile = new JRadioButton("Nautical Mile");
        rdbtnNauticalMile.setOpaque(false);
        rdbtnNauticalMile.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            Utility.myProps.setDistanceType(1);
          }
        });
        rdbtnNauticalMile.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(rdbtnNauticalMile, "4, 6");
      }
      {
        rdbtnKilometer = new JRadioButton("Kilometer");
        rdbtnKilometer.setOpaque(false);
        rdbtnKilometer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            Utility.myProps.setDistanceType(3);
          }
        });
        // Preselected only until the stored distance type is applied after all sections are built.
        rdbtnKilometer.setSelected(true);
        rdbtnKilometer.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(rdbtnKilometer, "6, 6");
      }
      ButtonGroup bg1 = new ButtonGroup();
      bg1.add(rdbtnKilometer);
      bg1.add(rdbtnNauticalMile);
      bg1.add(rdbtnStatueMile);
    }
    {
      JPanel panel = new JPanel();
      panel.setOpaque(false);
      panel.setBorder(new TitledBorder(null, "Data Source", TitledBorder.LEADING, TitledBorder.TOP, null, null));
      contentPanel.add(panel);
      // Two columns with rows added as needed: the four sources fill two rows, then the two labels
      // form a row above the two fields, each label over its field.
      panel.setLayout(new GridLayout(0, 2, 2, 2));
      {
        rdN7YG = new JRadioButton("N7YG Callsign Server");
        // All four source buttons are created disabled, so the selection only reflects the stored
        // value and cannot be changed here.
        rdN7YG.setEnabled(false);
        rdN7YG.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SetQRZXMLState(false);
            // Source codes: 0 N7YG, 1 local database, 2 QRZ, 3 HamQTH; the constructor's second
            // switch maps them back to buttons.
            Utility.myProps.setDataSource(0);
          }
        });
        rdN7YG.setOpaque(false);
        rdN7YG.setFont(new Font("Verdana", Font.PLAIN, 12));
        rdN7YG.setSelected(false);
        panel.add(rdN7YG);
      }
      {
        rdQRZ = new JRadioButton("QRZ XML Server");
        rdQRZ.setEnabled(false);
        rdQRZ.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Showing the credential fields also reloads the stored user name and password into
            // them.
            SetQRZXMLState(true);
            Utility.myProps.setDataSource(2);
          }
        });
        rdQRZ.setOpaque(false);
        rdQRZ.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(rdQRZ);
      }
      {
        rdHamQTH = new JRadioButton("HamQTH XML Server");
        rdHamQTH.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SetQRZXMLState(false);
            Utility.myProps.setDataSource(3);
          }
        });
        rdHamQTH.setOpaque(false);
        rdHamQTH.setFont(new Font("Verdana", Font.PLAIN, 12));
        rdHamQTH.setEnabled(false);
        panel.add(rdHamQTH);
      }
      {
        rbLocal = new JRadioButton("Local Database");
        rbLocal.setEnabled(false);
        rbLocal.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SetQRZXMLState(false);
            Utility.myProps.setDataSource(1);
          }
        });
        rbLocal.setOpaque(false);
        rbLocal.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(rbLocal);
      }
      ButtonGroup bg2 = new ButtonGroup();
      bg2.add(rdHamQTH);
      bg2.add(rdQRZ);
      bg2.add(rdN7YG);
      bg2.add(rbLocal);
      {
        lblQrzxmlUserName = new JLabel("QRZXML User Name");
        lblQrzxmlUserName.setVisible(false);
        lblQrzxmlUserName.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(lblQrzxmlUserName);
      }
      {
        lblQrzxmlPassword = new JLabel("QRZXML Password");
        lblQrzxmlPassword.setVisible(false);
        lblQrzxmlPassword.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(lblQrzxmlPassword);
      }
      {
        textQRZUser = new JTextField();
        // Hidden until SetQRZXMLState(true) runs for the QRZ source.
        textQRZUser.setVisible(false);
        textQRZUser.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(textQRZUser);
        textQRZUser.setColumns(10);
      }
      {
        textQRZPassword = new JTextField();
        textQRZPassword.setVisible(false);
        textQRZPassword.setFont(new Font("Verdana", Font.PLAIN, 12));
        panel.add(textQRZPassword);
        textQRZPassword.setColumns(10);
      }
    }
    {
      JPanel buttonPane = new JPanel();
      buttonPane.setOpaque(false);
      buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
      getContentPane().add(buttonPane, BorderLayout.SOUTH);
      {
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Credentials are saved only here and only for the QRZ source; closing the window
            // instead of pressing OK keeps the previously stored values.
            if (rdQRZ.isSelected()) {
              Utility.myProps.setQRZUser(textQRZUser.getText());
              Utility.myProps.setQRZPassword(textQRZPassword.getText());
            }
            dispose();
          }
        });
        {
          // Built inside the OK block but added to the right-aligned pane before the button, so it
          // appears to the left of OK.
          chCheckUpdate = new JCheckBox("Check for update on start-up");
          chCheckUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Stored on each toggle rather than on OK, like the distance choice.
              Utility.myProps.setCheckUpdate(chCheckUpdate.isSelected());
            }
          });
          chCheckUpdate.setFont(new Font("Verdana", Font.PLAIN, 12));
          chCheckUpdate.setOpaque(false);
          // setSelected fires no action event, so loading the stored flag writes nothing back.
          chCheckUpdate.setSelected(Utility.myProps.getCheckUpdate());
          buttonPane.add(chCheckUpdate);
        }
        okButton.setFont(new Font("Verdana", Font.PLAIN, 12));
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
      }
    }

    // Initialize configuration items with current properties settings
    switch (Utility.myProps.getDistanceType()) {
      // Any code other than 1 or 3 falls to the statute-mile default; for example, a stored 2
      // selects Statute Mile without changing the stored value, because setSelected fires no
      // action listener.
      case 1:
        rdbtnNauticalMile.setSelected(true);
        break;
      case 3:
        rdbtnKilometer.setSelected(true);
        break;
      case 0:
      default:
        rdbtnStatueMile.setSelected(true);
        break;
    }
    // An unknown source code selects no button and leaves the credential fields hidden as created.
    switch (Utility.myProps.getDataSource()) {
      case 0:
        this.rdN7YG.setSelected(true);
        SetQRZXMLState(false);
        break;
      case 3:
        this.rdHamQTH.setSelected(true);
        SetQRZXMLState(false);
        break;
      case 1:
        this.rbLocal.setSelected(true);
        SetQRZXMLState(false);
        break;
      case 2:
        this.rdQRZ.setSelected(true);
        // Case 2 is the only path that shows and fills the credential fields at start-up.
        SetQRZXMLState(true);
        break;
      default:
        break;
    }
    // The grid text is derived from the stored coordinates, so the three location fields start out
    // consistent.
    Double latitude = Utility.myProps.getLatitude();
    Double longitude = Utility.myProps.getLongitude();
    String grid = HamCalc.LatLongToLocator(latitude, longitude);
    this.textLatitude.setText(latitude.toString());
    this.textLongitude.setText(longitude.toString());
    this.textGrid.setText(grid);
    pack();
  }

  /**
   * Parses both strings, derives the Maidenhead locator with HamCalc, and only then stores the
   * coordinates. The parameters shadow the text-field names, so this.textGrid is needed to reach
   * the field. Text that is not a number, including an empty field, raises NumberFormatException,
   * shows an error box and leaves the stored coordinates and grid field unchanged.
   */
  protected void updateGrid(String textLatitude, String textLongitude) {
    double latitude;
    double longitude;
    try {
      latitude = new Double(textLatitude);
      longitude = new Double(textLongitude);
      // The locator is computed before any property is set, so a failure at this point stores
      // nothing.
      String grid = HamCalc.LatLongToLocator(latitude, longitude);
      this.textGrid.setText(grid);
      Utility.myProps.setLatitude(latitude);
      Utility.myProps.setLongitude(longitude);
    } catch (NumberFormatException e) {
      String msg = "Latitude and Longitude numbers must be in floating point format";
      JOptionPane.showMessageDialog(contentPanel, msg, "Number format Exception", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Validates the locator first. A valid grid is converted by HamCalc into a latitude and
   * longitude that fill both fields and the stored properties. An invalid one shows the expected
   * format and changes nothing. The grid field keeps the text as typed.
   */
  protected void updateLatLon(String textGrid) {
    if (HamCalc.Validate(textGrid)) {
      HamCalc.LatLong ll = HamCalc.LocatorToLatLong(textGrid);
      this.textLatitude.setText(ll.latitude.toString());
      this.textLongitude.setText(ll.longitude.toString());
      Utility.myProps.setLatitude(ll.latitude);
      Utility.myProps.setLongitude(ll.longitude);
    } else {
      String msg = "Incorrect Maidenhead locator format - AZ##az";
      JOptionPane.showMessageDialog(contentPanel, msg, "Gridsquare format Exception", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Shows or hides the credential labels and fields together. Hiding also empties the fields, so
   * switching away from QRZ and back reloads the stored credentials instead of keeping unsaved
   * edits.
   */
  private void SetQRZXMLState(boolean state) {
    this.textQRZUser.setVisible(state);
    this.textQRZPassword.setVisible(state);
    this.lblQrzxmlUserName.setVisible(state);
    this.lblQrzxmlPassword.setVisible(state);
    if (state) {
      this.textQRZUser.setText(Utility.myProps.getQRZUser());
      this.textQRZPassword.setText(Utility.myProps.getQRZPassword());
    } else {
      this.textQRZUser.setText("");
      this.textQRZPassword.setText("");
    }
  }

  /**
   * Centres the dialog over the parent, or on screen when parent is null, and shows it; because
   * the dialog is modal, the call returns only after it is disposed.
   */
  public void Execute(JFrame parent) {
    setLocationRelativeTo(parent);
    setVisible(true);
  }
}
