/*
 * A floating, draggable overlay that drives a Mixer: it plays a source, lets the user seek with
 * the knob, sets the master volume and two channel volumes, and saves or abandons the result.
 * Opening and closing run through one FxWorker animation. setVisible sets the shown flag and
 * starts the fader, and each fader tick calls animateStep to resize and move the panel. Playback
 * starts, or the panel leaves the theme overlay, only when the fader completes. showFor must run
 * before opening, because it sets the source, title, target size and animation points. Mixer
 * callbacks move the knob, reveal saving, check the microphone level and reset the play button.
 */
package ipas.dialog;

import app.audio.Mixer;
import app.audio.RecorderListener;
import app.audio.TypedValue;
import app.util.FileUtil;
import app.util.SwingUtils;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ui.layout.AlignedLayout;
import ui.layout.BorderedLayout;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AudioMixerPanel extends JPanel {
	/**
	 * Percent level at or below which checkMicLevel treats the microphone as too quiet; any level
	 * above it passes silently.
	 */
	private static int silenceThreshold=15;
	/**
	 * Channel index passed to the Mixer for the solo slider; checkMicLevel also reads the
	 * microphone level from this channel.
	 */
	private static int soloChannel=1;
	private static int accChannel=2;

	//references to our player, session and such
	private AnalyzerSession session;
	private Frame ownerFrame;
	private SkinDecorator theme;
	private Mixer mixer;
	private URL sourceUrl;	
	private String title;

	//animation
	private FxWorker fader=null;
	private int targetHeight,targetWidth;
	private int startHeight,startWidth;
	/**
	 * Integer.MAX_VALUE marks the point as unset; animateStep replaces an unset anchor with the
	 * panel's current location on the first tick of an opening.
	 */
	private int anchorX=Integer.MAX_VALUE,anchorY;
	private int pivotX=Integer.MAX_VALUE,pivotY;
	/**
	 * Direction of the running animation: true grows toward the target size, false runs the same
	 * path in reverse.
	 */
	private boolean shown=true; 

	//drag support
	private Point dragOffset;

	//main panels
	private JPanel iconPanel=new JPanel(); //image of mixer when 'icon'
	private JPanel controlPanel=new JPanel(); //panel with controls when 'shown'
	private BorderLayout mainLayout=new BorderLayout();
	private BorderedLayout rootLayout=new BorderedLayout();

	//main display
	private ProgressPanel knob=new ProgressPanel();

	//buttons
	private AlignedLayout controlLayout=new AlignedLayout();
	private TheaterButton playPauseButton=new TheaterButton();
	private JPanel rightButtons=new JPanel();
	private TheaterButton micButton=new TheaterButton();
	private TheaterButton saveButton=new TheaterButton();
	private GridLayout rightLayout=new GridLayout();

	//volume slider
	private JPanel volumePanel=new JPanel();
	private JSlider masterSlider=new JSlider();
	private JSlider soloSlider=new JSlider();
	private JSlider accSlider=new JSlider();
	private BorderLayout volumeLayout=new BorderLayout();
	private JLabel iconLabel=new JLabel(); //used in icon panel
	private Border panelBorder=BorderFactory.createEmptyBorder(20,15,20, 30);
	private JPanel accPanel=new JPanel();
	private JPanel soloPanel=new JPanel();
	private BorderLayout soloLayout=new BorderLayout();
	private BorderLayout accLayout=new BorderLayout();
	private JLabel soloLabel=new JLabel();
	private JLabel accLabel=new JLabel();
	private JLabel volLabel=new JLabel();

	private JPanel headerPanel=new JPanel();
	private JPanel titleBar=new JPanel();
	private TheaterButton closeButton=new TheaterButton(); //used in title Bar
	private BorderLayout titleLayout=new BorderLayout();
	private BorderLayout headerLayout=new BorderLayout();
	private Border titleBorder=BorderFactory.createEmptyBorder(15, 20, 0, 25);
	private JLabel titleLabel=new JLabel();
	
	public AudioMixerPanel() {
		try {
			initComponents();
		} 
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Field initializers run before this body, so tickListener and mixerListener already exist
	 * when they are handed out below.
	 */
	public AudioMixerPanel(AnalyzerSession session) {
		try {
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
			this.session=session;
			theme=session.getSkinDecorator();
			ownerFrame=theme.getFrame();

			mixer=new Mixer(session.getPanel());
			// The session-bound buttons must replace the default ones before initComponents
			// attaches listeners and adds them to panels; applyTheme then sets images on those
			// same instances.
			playPauseButton=new TheaterButton(session,"playPause");
			micButton=new TheaterButton(session,"microphone");
			saveButton=new TheaterButton(session,"save");
			closeButton=new TheaterButton(session,"close");			
			
			playPauseButton.setMode(TheaterButton.MODE_TOGGLE);
			saveButton.setMode(TheaterButton.MODE_PLAIN);
			micButton.setMode(TheaterButton.MODE_TOGGLE);
			initComponents();
			applyTheme(theme);
			fader=session.getFXWorkerPool().newWorkerWithRange("AudioMixer",20,1,25,tickListener);
			fader.setCosineCurve(true);

			mixer.addListener(new RecorderListener() {
				public void onData(TypedValue result) {
					// The first float is scaled to a whole number, e.g. 0.25 becomes 25.
					knob.setSliderValue(Math.round(result.getFloatFirst()*100));
					if(result.getFloatFirst()==0) {
						// The second float is read as seconds and split for display, e.g. 135
						// gives 2 minutes and 15 seconds.
						int seconds=Math.round(result.getFloat());
						int minutes=seconds/60;
						knob.setTime(minutes,seconds-minutes*60);
					}
				}
				public void onStateChanged(TypedValue result) {
					// On this state the save button is revealed and the microphone level is
					// checked, which may close the panel.
					if(result.getInt()==TypedValue.TYPE_OBJECT) {
						saveButton.setVisible(true);
						checkMicLevel();
					}
					// Either of these two kinds counts as finished, so the knob returns to zero
					// and play/pause is deselected.
					boolean idle=result.getInt()==TypedValue.KIND_6 | result.getInt()==TypedValue.KIND_7;
					if(idle) {
						//reset play/pause, if complete
						knob.setSliderValue(0); 
						playPauseButton.setSelected(false);
					}
				}
				public void onError(TypedValue result) {
					System.out.println("MIXER ERROR: "+result.asString());
				}
			});
			session.getEventDispatcher().addListener(mixerListener,"AudioMixer");
			// Calls the superclass directly, so hiding at construction starts no closing animation
			// and does not stop the mixer.
			super.setVisible(false);
		}
		catch(Exception e) {e.printStackTrace();}
	}
	
	private void initComponents() throws Exception {

		setOpaque(false);
		setFocusable(true);

		//drag support
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {dragTo(e);}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {rememberDragStart(e);}
		});

		knob.setMaximum(10000);
		knob.setMaximum(10000);
		knob.addSeekListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				mixer.seek(knob.getPercent());
			}
		});
		soloSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixer.setChannelVolume(soloChannel,soloSlider.getValue());
			}
		});		
		accSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixer.setChannelVolume(accChannel,accSlider.getValue());
			}
		});		
		masterSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				mixer.setVolume(masterSlider.getValue());
			}
		});
			
		// The change listeners are already registered, so any of these value changes is passed on
		// to the mixer at once.
		soloSlider.setValue(50);
		soloSlider.setMinimum(0);
		soloSlider.setMaximum(100);		

		accSlider.setValue(50);
		accSlider.setMinimum(0);
		accSlider.setMaximum(100);		
		accSlider.setFocusable(false);		

		masterSlider.setValue(mixer.getVolume());
		masterSlider.setMinimum(0);
		masterSlider.setMaximum(100);		
		masterSlider.setFocusable(false);

		iconPanel.setLayout(mainLayout);
		iconPanel.setOpaque(false);
		controlPanel.setBorder(panelBorder);
		controlPanel.setOpaque(false);
		knob.setOpaque(false);
		controlPanel.setLayout(controlLayout);
		rightButtons.setOpaque(false);
		rightButtons.setLayout(rightLayout);
		controlLayout.setAlignment(1);
		controlLayout.setHgap(0);
		controlLayout.setVgap(6);
		playPauseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {onPlayPause(e);}
		});
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {onSaveClicked(e);}
		});
		micButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {onMicClicked(e);}
		});
		volumePanel.setOpaque(false);
		volumePanel.setLayout(volumeLayout);
		masterSlider.setOpaque(false);
		accSlider.setOpaque(false);
		soloSlider.setOpaque(false);
		soloPanel.setLayout(soloLayout);
		accPanel.setLayout(accLayout);
		soloLabel.setFont(new java.awt.Font("Tahoma", 1, 9));
		soloLabel.setForeground(Color.black);
		soloLabel.setPreferredSize(new java.awt.Dimension(25, 11));
		soloLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		soloLabel.setText("Solo");
		accLabel.setFont(new java.awt.Font("Tahoma", 1, 9));
		accLabel.setForeground(Color.black);
		accLabel.setPreferredSize(new java.awt.Dimension(25, 11));
		accLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		accLabel.setText("Acc");
		soloPanel.setOpaque(false);
		accPanel.setOpaque(false);
		volLabel.setFont(new java.awt.Font("Tahoma", 1, 9));
		volLabel.setText(" Vol");
		titleBar.setLayout(titleLayout);
		headerPanel.setLayout(headerLayout);
		titleBar.setBorder(titleBorder);
		titleBar.setOpaque(false);
		headerPanel.setOpaque(false);
		titleLabel.setForeground(Color.white);
		titleLabel.setText("title");
		// Goes through the overridden setVisible, so closing stops the mixer and runs the closing
		// animation.
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		volumePanel.add(masterSlider, BorderLayout.CENTER);
		rightButtons.add(saveButton);
		rightButtons.add(micButton);
		controlPanel.add(knob);
		controlPanel.add(playPauseButton);
		controlPanel.add(soloPanel);
		controlPanel.add(accPanel);
		controlPanel.add(rightButtons);
		controlPanel.add(volumePanel);
		iconPanel.add(iconLabel, BorderLayout.CENTER);
		setLayout(rootLayout);
		add(controlPanel);
		add(headerPanel);
		headerPanel.add(titleBar,BorderLayout.NORTH);
		add(iconPanel);
		soloPanel.add(soloSlider, BorderLayout.CENTER);
		soloPanel.add(soloLabel, BorderLayout.WEST);
		accPanel.add(accSlider, BorderLayout.CENTER);
		accPanel.add(accLabel, BorderLayout.WEST);
		volumePanel.add(volLabel, BorderLayout.WEST);
		titleBar.add(closeButton,BorderLayout.EAST);
		titleBar.add(titleLabel,BorderLayout.CENTER);
		headerPanel.add(titleBar,BorderLayout.NORTH);

		requestFocus();
	}

	private EventAdapter mixerListener=new EventAdapter() {
		public void onIdle(ViewEvent e) {
			onSourceChanged(e);
		}
	};
	private void onSourceChanged(ViewEvent e) {
	}

	private ActionListener tickListener=new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			animateStep();
		}
	};
	/**
	 * Interpolates size and position from the fader's 0 to 100 progress, and finishes the open or
	 * close once the fader completes.
	 */
	private void animateStep() {
		int heightDelta=targetHeight-startHeight;
		int widthDelta=targetWidth-startWidth;
		int progress=fader.getProgress();

		//scale from center
		if(progress==0 && shown && anchorX==Integer.MAX_VALUE) {
			anchorX=getX();
			anchorY=getY();
			Point pivot=theme.getCenter();
			pivotX=pivot.x;
			pivotY=pivot.y;
		}

		// Closing runs progress from 100 down to 0, so the same formulas retrace the opening path
		// backwards.
		if(!shown) {
			progress=100-progress; //invert
		}
		// Example: start height 0, target 200, progress 50 gives height 100; the box stays centred
		// on the anchor before it is moved.
		int height=startHeight+heightDelta*progress/100;
		int width=startWidth+widthDelta*progress/100;
		Rectangle box=new Rectangle(anchorX-width/2,anchorY-height/2,width,height);
		// Moves the box centre along the line from anchor to pivot, e.g. anchor (100,100), pivot
		// (300,200), progress 50 shifts it by (100,50).
		box.translate((pivotX-anchorX)*progress/100,(pivotY-anchorY)*progress/100);
		setBounds(box);

		revalidate();
		repaint();
		if(fader.isComplete()) {
			// A finished close hides the buttons, leaves the overlay and stops the mixer, then
			// calls super.setVisible to hide the panel without restarting the animation.
			if(!shown) {
				playPauseButton.setVisible(false);
				micButton.setVisible(false);
				saveButton.setVisible(false);
				theme.removeOverlay(this);
				mixer.stop();
				super.setVisible(false);
			}
			else {
				// A finished open resets the play button image, shows the controls and starts
				// playback.
				playPauseButton.setFrame(0);
				playPauseButton.setVisible(true);
				micButton.setVisible(true);
				closeButton.setVisible(true);
				requestFocus();
				mixer.play();
			}
		}
	}

	/**
	 * Reads the solo channel level. Below 2 it reports the microphone as off; from 2 to the
	 * threshold it reports the level as too low. It then closes the panel, which stops the mixer,
	 * and offers a microphone check through the "LowMicCheck" event.
	 */
	private void checkMicLevel() {
		int level=mixer.getChannelLevel(soloChannel);
		if(level>silenceThreshold) {return;}
		String message;
		if(level<2) {
			message="The microphone appears to be turned off, all the way down"
			+", or disabled.\n\nCheck your computer's microphone setup.";
		}
		else {
			message="The microphone level appears to be set too low. (Level="
			+level+"%)\n\n"
			+"Check your computer's microphone setup and increase your"
			+" microphone level.";	
		}
		setVisible(false); //cancels recording
		session.getDialogManager().showFormDialog("Audio Recorder",message,
		"  Go To Microphone Check  ","OK",null,new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if(e.getActionCommand().equalsIgnoreCase("yes")) {
					//switch to mic check
					session.getEventDispatcher().fireEvent("LowMicCheck");
				}
			}
		});
	}
	
	/**
	 * Paints the panel and its children at 85% opacity, then restores full opacity so later
	 * drawing with the same Graphics is not translucent.
	 */
	public void paint(Graphics g) {
		Graphics2D g2=(Graphics2D)g;
		g2.setComposite(AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER,0.85f));
		super.paint(g);		
		g2.setComposite(AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER,1.0f));
	}

	/*
		Gets and Sets
	*/
	private void setAnchor(int x,int y) {
		anchorX=x;
		anchorY=y;
	}
	private void setPivot(int x,int y) {
		pivotX=x;
		pivotY=y;
	}
	private void setOrigin(Point anchor,Point pivot) {
		setAnchor(anchor.x,anchor.y);
		setPivot(pivot.x,pivot.y);
	}
	private void setTargetSize(int width,int height) {
		targetHeight=height;
		targetWidth=width;
	}
	
	private void rememberDragStart(MouseEvent e) {
		dragOffset=e.getPoint();
	}
	/**
	 * The new location is the current one plus the mouse movement since the press. It is clamped
	 * so the panel stays inside the owner frame, e.g. an 800-wide frame and a 300-wide panel allow
	 * x from 0 to 500. On macOS it is also kept at least 24 pixels from the top.
	 */
	private void dragTo(MouseEvent e) {
		Point pos=getLocation();
		pos.translate(e.getX()-dragOffset.x,e.getY()-dragOffset.y);
		//constrain to panel;
		pos.y=Math.max(pos.y,0);
		pos.x=Math.max(pos.x,0);
		pos.y=Math.max(pos.y,0);
		pos.x=Math.min(pos.x,ownerFrame.getWidth()-getWidth());
		pos.y=Math.min(pos.y,ownerFrame.getHeight()-getHeight());
		
		if(SwingUtils.isMacOs()) {
			pos.y=Math.max(pos.y,24);
		}
		
		setLocation(pos);
	}
	
	//
	//controls and playback
	//
	private void onPlayPause(ActionEvent e) {
		if(mixer.isPlaying()) {mixer.pause();}
		else if(mixer.isPaused() ) {mixer.resume();}
		else {mixer.play();}
	}	
	/**
	 * Closes the panel, which stops the mixer, before the recorder panel opens its microphone
	 * check.
	 */
	private void onMicClicked(ActionEvent e) {
		setVisible(false);
		session.getAudioRecorderPanel().openMicCheck();
	}
	/**
	 * Builds the name "(book key) title by full name.wav", sanitizes it and joins it directly to
	 * the folder with no separator added. The format comes from the "OutputFormat" preference,
	 * defaulting to "wav". Only a successful save records the store entry and starts a
	 * SaveWatcher; the panel closes either way.
	 */
	private void onSaveClicked(ActionEvent e) {
		mixer.stop();
		String folder=session.getActivePlan().getInitTrigger().getPublisherBaseUrl();
		if(!FileUtil.exists(folder)) {new File(folder).mkdirs();}
		String file="("+session.getActivePlan().getSelectedBook().getKey()+") "
		+title+" by "+session.getActivePlan().getCurrentUser().getFullName()+".wav";
		file=FileUtil.sanitizeFileName(file);
		String path=folder+file;
		if(mixer.saveTo(path,session.getSettingsStore().getPrefString("OutputFormat","wav"))) {
			String source=session.getCacheManagerInstance().getCachedFile(sourceUrl);
			session.getActivePlan().getCurrentUser().updateStoreEntry(folder,file,source);
			new SaveWatcher(folder,file);
		}
		setVisible(false);
	}

	/**
	 * Polls every 100 ms until the saved file appears. After 101 misses, about ten seconds, it
	 * gives up with a warning. When the file is found it refreshes the dispatcher and offers to
	 * open "My Files".
	 */
	private class SaveWatcher {
		private String fileName;
		private String folder;
		private Timer pollTimer;
		private int retriesLeft;

		public SaveWatcher(String folder,String fileName) {
			this.pollTimer=new Timer(100,new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkFileSaved();
				}
			});
			this.fileName=fileName;
			this.folder=folder;
			this.retriesLeft=100;
			pollTimer.start();
		}
		public void dispose() {
			pollTimer.stop();
			pollTimer=null;
		}
		private void checkFileSaved() {
			String path=folder+fileName;
			if(!FileUtil.exists(path)) {
				retriesLeft--;
				if(retriesLeft<0) {
					System.out.println("WARNING: Gave up looking for saved file.");
					pollTimer.stop();
				}
				return;
			}
			pollTimer.stop();
			session.getEventDispatcher().refresh();

			//show notice
			String text="Your recording has been saved."
			+"\n\nFile Name: "+fileName
			+"\n\nLocation: "+folder;
			session.getDialogManager().showFormDialog("Recording Saved...",text,
			"  Go To \"My Files\"  ","OK",null,new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(e.getActionCommand().equalsIgnoreCase("yes")) {
						session.getEventDispatcher().fireEvent("MYFILES");
					}
				}
			});
		}
	}

	/**
	 * Applies the skin's colour and images to the panel, the buttons and the icon label.
	 */
	public void applyTheme(SkinDecorator theme) {
		setBackground(theme.colorScheme);
		controlPanel.setBackground(theme.colorScheme);
		playPauseButton.setImageSource(theme);
		micButton.setImageSource(theme);
		saveButton.setImageSource(theme);
		closeButton.setImageSource(theme);
		iconLabel.setIcon(theme.getImageIcon("audioMixer.png"));
	}

	/*
		Loading
	*/
	public void setVisible(boolean visible) {
		// Does nothing when the requested state already holds, so repeated show calls do not
		// restart the animation.
		if(visible==isVisible()) {return;}
		if(visible) {
			shown=true;
			fader.start();
			theme.addOverlay(this);
			super.setVisible(visible);
			// While the panel is open the "allButtons" flag is cleared, and closing sets it again.
			session.getEventDispatcher().setFlag("allButtons",false);
		}
		else {
			mixer.stop();
			shown=false;
			// The pivot becomes the panel's current centre, so the reversed animation starts where
			// the user dragged the panel and ends at the anchor.
			setPivot(getX()+getWidth()/2,getY()+getHeight()/2);
			fader.start();
			session.getEventDispatcher().setFlag("allButtons",true);
		}
	}

	public void showFor(URL source,String channel,String format
		,String title,Point origin,Point center) 
	{
		// Opens nothing when the preferred microphone cannot be opened.
		if(!session.getPanel().openPreferredMic()) {return;}
		
		sourceUrl=source;
		this.title=title;
		titleLabel.setText(title);
		mixer.setSource(channel,format);
		playPauseButton.setSelected(true);
		saveButton.setVisible(false);

		// The target size is the icon size, and the centre is clamped so that a box of that size
		// fits the window. The panel then grows from origin toward that clamped point.
		setTargetSize(iconLabel.getIcon().getIconWidth()
		,iconLabel.getIcon().getIconHeight());
		Point anchor=theme.clampToWindow(center,targetWidth,targetHeight);
		setOrigin(origin,anchor);
		applyTheme(theme);

		knob.reset();
		knob.setMaximum(10000);
		session.getHelpLinks().selectHelp("AudioMixer");
		setVisible(true);
		requestFocus();
	}
}
