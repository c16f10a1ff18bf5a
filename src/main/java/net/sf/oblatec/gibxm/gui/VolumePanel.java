package net.sf.oblatec.gibxm.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.sf.oblatec.gibxm.control.VolumeControl;

/**
 * Swing controls for volumes.
 */
public class VolumePanel {
	/**
	 * A labelled vertical slider that sets the volume, and follows it
	 * when something else changes it.
	 */
	public static JPanel createVolumeControl(String name,
	final VolumeControl vc) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(name, SwingConstants.CENTER),
			BorderLayout.NORTH);
		final JSlider slider = new JSlider(SwingConstants.VERTICAL,
			VolumeControl.MIN, VolumeControl.MAX, vc.getVolume());
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Writes only on a real difference, so the timer's setValue echoing the control's
				// own volume does not call setVolume again.
				if (slider.getValue() != vc.getVolume())
					vc.setVolume(slider.getValue());
			}//end stateChanged()
		});
		// Polls every 100 ms so changes made elsewhere show, but skips while the user drags so the
		// knob is not pulled from under the mouse.
		new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!slider.getValueIsAdjusting())
					slider.setValue(vc.getVolume());
			}//end actionPerformed()
		}).start();
		panel.add(slider, BorderLayout.CENTER);
		return (panel);
	}//end createVolumeControl()
}//end class
