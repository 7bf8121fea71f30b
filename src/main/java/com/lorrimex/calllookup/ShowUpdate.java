/*
 * Callers only construct this dialog: the constructor lays out a message above an OK button, sizes
 * and places the window, then displays it.
 */
package com.lorrimex.calllookup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modeless dialog, shown as soon as it is constructed, telling that a newer version is published;
 * the OK button disposes it.
 */
public class ShowUpdate extends JDialog
{
	private static final long serialVersionUID = 1L;

	public ShowUpdate(JFrame parent)
	{
		// No owner is passed, so the parent frame is used only for placing the dialog.
		super();
		setTitle("Update Available");
		JLabel lblMessage = new JLabel("<html>A newer version of Calllookup is available at<br>http://www.ham-author.example</html>");
		lblMessage.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(lblMessage, BorderLayout.CENTER);
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		buttonPane.add(okButton);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		// Enter presses OK; pack comes before placement so the position is worked out from the
		// final size.
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
