package plugins.units.movie;

import com.fensabex.core.lib.FFmpegUtils;
import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

@UnitPluginImpl(name = "Metadata", uid = 3414594836572886415L, version = "1.0")
@UnitDoc(doc = "Gets metadata from a movie file (Timebase, Duration in frames or seconds...).")
public class Deprecated_MetadataUnit extends UnitPlugin {
	protected static final long serialVersionUID = 3414594836572886415L;

	//inputs
	StringPort inputFile;
	StringPort inputFileID;
	BooleanPort inputStart;

	//outputs
	StringPort outputTimebase;
	StringPort outputDurationInSec;
	StringPort outputDurationInFrames;
	StringPort outputFile;
	@PortDoc(doc = "Logging action in LogStructureUnit")
	@AnyPortParam(isOutput = true,  name = "Log",  uid = "logo")
	public AnyPort outputLog;

	BooleanPort outputCompleted;
	StringPort outputFileID;
	
	boolean startDuration;
	
	ArrayList<ProcessExecutor> executingProcesses = new ArrayList<>();
	
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.MOVIE, UnitCategory.DEPRECATED };
	}

	@Override
	public void setupPorts() {
		addInput(inputStart = new BooleanPort(this,  "Start",  PORT_UID("dtrt")));
		addInput(inputFile = new StringPort(this,  "Input Movie",  PORT_UID("dmov")));
		addInput(inputFileID = new StringPort(this, "FileID", PORT_UID("ifi1")));
		
		addOutput(outputFile = new StringPort(this,  "Output Movie",  PORT_UID("opmv")));
		addOutput(outputFileID = new StringPort(this,  "FileID",  PORT_UID("ofi1")));
		addOutput(outputTimebase = new StringPort(this,  "Timebase",  PORT_UID("tbas")));
		addOutput(outputDurationInSec = new StringPort(this,  "Duration (Sec)",  PORT_UID("odur")));
		addOutput(outputDurationInFrames = new StringPort(this,  "Duration (Frames)",  PORT_UID("fdur")));		
		addOutput(outputCompleted = new BooleanPort(this,  "Completed",  PORT_UID("comd")));		

		setInputValueChangeListener(_port -> onValueChanged(_port));
	}

	/**
	 * Work is triggered from onValueChanged, so nothing is done here.
	 *
	 * @param _workflow reference to the workflow of this unit
	 **/
	public void execute(Workflow _workflow) {

	}
 
	@Override
	public boolean shutDown(Workflow _workflow) {
		// Destroys every ffmpeg process still tracked before the unit shuts down.
		for (ProcessExecutor pe: executingProcesses) {
			pe.destroy();
		}
		executingProcesses.clear();
		return super.shutDown(_workflow);
	}

	public void onValueChanged(Variable<?> _port) {
		
		if (_port == inputFileID) {
			outputFileID.setValue(inputFileID.getValue());
		}		
		
		// Start is reset to false after launching so the next true value triggers again; with an
		// empty input path nothing runs and Start stays true.
		if (_port == inputStart) {
			if (inputStart.get() == true) {
				if (!inputFile.getStringValue().isEmpty()) {
					startDuration = true;
					startMetadataGathering();
					inputStart.set(false);
				}
			}
		}
	}
	
	private void writeLogStateEntry(String lid,String lname, String lstate,String lmsg) {
		Structure logStruct = new Structure();
		logStruct.addMember("name",  lname);
		logStruct.addMember("state",  lstate);
		logStruct.addMember("message",  lmsg);
		logStruct.addMember("id",  lid);
		
		//publish the logging entry
		outputLog.set(logStruct);
	}
	
	/**
	 * Runs only when Start is true and the one-shot startDuration flag is set; clearing the flag
	 * first keeps a repeated call from launching a second ffmpeg process for the same trigger.
	 */
	public void startMetadataGathering() {

		if (inputStart.get() && startDuration) {			
			startDuration = false;
			
			String strFileID = inputFileID.getStringValue();
			ArrayList<String> command = new ArrayList<>();
			String ffmpegPath = FFmpegUtils.getFFmpegExecutablePath(this);
			command.add(ffmpegPath);
			command.add("-i");
			String path = FileUtils.checkPath(inputFile.get(), getWorkflow());
			command.add(path);
			// The constructor itself starts ffmpeg and reads all of its output, so this call
			// blocks until probing ends; the executor is kept only so shutDown can destroy it.
			executingProcesses.add(new ProcessExecutor(strFileID,path,command));
		}
			
			
	}

	class ProcessExecutor {
		ProcessBuilder processBuilder;
		Process process;

		public ProcessExecutor(String _fileID,String _outFilename,ArrayList<String> _command) {
			processBuilder = new ProcessBuilder(_command);

			try {
				//publish a LOG:MD_S entry for the input file
				writeLogStateEntry(_fileID,_outFilename,"MD_S","");
				outputCompleted.set(false);
				outputFile.set("");

				outputTimebase.set("");
				outputDurationInFrames.set("");
				outputDurationInSec.set("");

				process = processBuilder.start();
				
				// get duration in sec and timebase info
				InputStream es = process.getErrorStream();
				InputStreamReader esr = new InputStreamReader(es);
				// ffmpeg -i prints stream information on stderr, so duration and timebase are
				// parsed from the error stream, not from stdout.
				try (BufferedReader ebr = new BufferedReader(esr);) {
					String line;
					String timebase = "";

					while ((line = ebr.readLine()) != null) {
						debug(line);

						// Parse duration
						String cline = line.trim();
						if (cline.startsWith("Duration")) {
							String duration = parseDuration(cline);
							outputDurationInSec.setValue(duration);
						}

						// Parse timebase (video)
						if (cline.startsWith("Stream")) {
							// Only the first Stream line that sets a timebase is used, normally
							// the video stream, so later audio streams do not overwrite it.
							if (timebase.isEmpty()) {
								timebase = parseTimebase(cline);
								timebase = timebase.trim();
								outputTimebase.setValue(timebase);

								// Calculate durationInFrames
								if (!timebase.isEmpty()) {
									float f_timebase = Float.parseFloat(timebase);
									// Relies on the Duration line coming before the Stream lines;
									// with 25 fps and 298.76 s this gives 7469.0 frames.
									float f_durInSec = Float.parseFloat(outputDurationInSec.get());
									float f_durInFrames = f_timebase * f_durInSec;

									outputDurationInFrames.setDoubleValue(f_durInFrames);

								} else {
									outputDurationInFrames.setDoubleValue(0);
								}
							}
						}
					}
				}
				
				//get some information from inputstream. could help debugging
				InputStream is = process.getInputStream();
		        InputStreamReader isr = new InputStreamReader(is);		        
		        try (BufferedReader br = new BufferedReader(isr)) {		            
		            String line;
		            while ((line = br.readLine()) != null) {
		                debug(line);
		            }
		        }
		        
				// ffmpeg prints no Duration line for a file it cannot read, such as a missing one.
				if (outputDurationInSec.getStringValue().isEmpty()) {
					throw new IOException("no duration in ffmpeg's output for " + _outFilename);
				}
				
				//publish a LOG:MD_F entry for the output file
				writeLogStateEntry(_fileID,_outFilename,"MD_F","");

				// Output Movie and Completed are set only after MD_F is logged; on an IOException
				// they stay empty and false and MD_E is logged instead.
				outputFile.set(_outFilename);
				outputCompleted.set(true);
								
			} catch (IOException e) {
				error(e.getMessage());
				writeLogStateEntry(_fileID,_outFilename,"MD_E","Error on gathering metadata from file.");
			}
		}

		// Exemple of Stderr from a ffmpeg -i file.flv command:
		// Metadata:
		// creator
		// Duration: 00:04:58.76, start: 0.000000, bitrate: 2158 kb/s
		// Stream #0:0: Video: h264 (Baseline), yuv420p, 640x480 [SAR 1:1 DAR 4:3], 25
		// fps, 25 tbr, 1k tbn, 50 tbc
		// Stream #0:1: Audio: aac, 48000 Hz, stereo, fltp

		// Method that parses the duration string, and returns the duration in seconds
		public String parseDuration(String durationString) {
			
			String returnValue = "";
			
			if (durationString.isEmpty()) {
				return "";
			}
			
			if (durationString.startsWith("Duration")) {
				
				// Cut From Duration until the comma
				int startpos = durationString.indexOf(":") + 1;
				int endpos = durationString.indexOf(",");
				String tempdur = durationString.substring(startpos, endpos);
				
				// Here, we have in the form "00:04:58.76"
				String[] tokens = tempdur.split(":");
				
				// Parse hours
				int hours = 0;
				String strValue = "";
				// Each field that is missing or not numeric counts as 0 instead of failing the
				// whole parse.
				try {
					strValue = tokens[0].trim();
					hours = Integer.parseInt(strValue);
				} catch (Exception e) {
					hours = 0;
				}
				// Parse minutes
				int minutes = 0;
				try {
					strValue = tokens[1].trim();
					minutes = Integer.parseInt(strValue);
				} catch (Exception e) {
					minutes = 0;
				}
				// Parse seconds
				float seconds = 0;
				try {
					strValue = tokens[2].trim();
					seconds = Float.parseFloat(strValue);
				} catch (Exception e) {
					seconds = 0;
				}

				// 00:04:58.76 gives 3600*0 + 60*4 + 58.76 = 298.76 seconds.
				float duration = (3600 * hours + 60 * minutes + seconds);
				returnValue = String.valueOf(duration);
			}
			return returnValue;
		}

		// Method that parses the timebase string, returns the timebase in frames per second.
		public String parseTimebase(String timebaseString) {
			
			
			String returnValue = "";
			
			if (timebaseString.isEmpty()) {
				return "";
			}
			
			if (timebaseString.startsWith("Stream")) {
				
				// Here, we have in the form with several tokens
				// We must find the tokens where we have tbr and fps. This is in the format like : "25 fps, 25 tbr"
				String[] tokens = timebaseString.split(",");
				
				// An fps token is preferred; tbr is the fallback only when no token mentions fps.
				// The returned text keeps surrounding spaces, e.g. " 25 ", so callers trim it.
				for (int i = 0 ; i <tokens.length; i++) {
					
					if (tokens[i].contains("fps")) {
						return tokens[i].substring(0,tokens[i].indexOf("fps"));
					}
				}
			
				for (int i = 0 ; i <tokens.length; i++) {
					if (tokens[i].contains("tbr")) {
						return tokens[i].substring(0,tokens[i].indexOf("tbr"));
					}
				}	
			}
			
			return "";
		}
		
		public void destroy() {
			if (process != null) {
				process.destroy();
			}
			process = null;
			processBuilder = null;
		}
	}
}
