/*
 * Walks a directory tree with java.nio and sorts what it finds into three Structure outputs:
 * usable entries, files skipped by the extension filter, and files judged busy. The class is its
 * own FileVisitor. execute starts Files.walkFileTree, visitFile filters regular files and hands
 * any directory it receives to postVisitDirectory, and accepted paths gather in scannedContent
 * until execute copies them into Contents Found. A change listener rebuilds the exclude regex and
 * the extension list from their input ports, so a scan uses whatever was last set. A scanPending
 * flag makes a call to execute that arrives during a scan do nothing.
 */
package plugins.units.file;

import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.LongPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.StructurePort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.LongPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.port.param.StructurePortParam;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@UnitDoc(doc = "List the contents of a directory and output a Structure containing files and directories. If the Recursive option is enabled, any directory found is also listed. The search may be limited to certain extensions, and a pattern can be specified to exclude items matching a specific pattern. Skipped elements are output separately for further processing. Busy elements (files being currently written) are also output separately for further processing.")
@UnitPluginImpl(name = "File List", version = "1.0", uid = 1047636189113762931L, defaultInputTriggerName = "Start", defaultOutputTriggerName = "Done")
public class Deprecated_ListFilesUnit extends UnitPlugin implements FileVisitor<Path> {

	protected static final long serialVersionUID = 1047636189113762931L;
	@PortDoc(doc = "Directory to start listing")
	@StringPortParam(isInput = true, name = "Path", uid = "path")
	public StringPort inputPath;	
	@PortDoc(doc = "Extensions to include")
	@StringPortParam(isInput = true, name = "Valid Extentions", uid = "vaex")
	public StringPort inputExtensions;
	@PortDoc(doc = "Recursively list subdirectories")
	@BooleanPortParam(isInput = true, name = "Recurse", uid = "recu")
	public BooleanPort inputRecurse;	
	@PortDoc(doc = "Output files")
	@BooleanPortParam(isInput = true, name = "Output Files", uid = "ofil")
	public BooleanPort inputOutputFiles;
	@PortDoc(doc = "Output directories")
	@BooleanPortParam(isInput = true, name = "Output Directories", uid = "odir")
	public BooleanPort inputOutputDirectories;	
	@PortDoc(doc = "Write completion delay (in milliseconds)")
	@LongPortParam(isInput = true, name = "Write Completion Delay", uid = "wcod", value=3000L)
	public LongPort inputWriteCompletionDelay;	
	@PortDoc(doc = "Optional exclude pattern (regular expression)")
	@StringPortParam(isInput = true, name = "Exclude Pattern", uid = "iept")
	public StringPort inputExcludePattern;
	@PortDoc(doc = "Contents found")
	@StructurePortParam(isOutput = true, name = "Contents Found", uid = "cont")
	public StructurePort outputContent;
	@PortDoc(doc = "Contents skipped")
	@StructurePortParam(isOutput = true, name = "Contents Skipped", uid = "skip")
	public StructurePort outputSkipped;
	@PortDoc(doc = "Contents busy")
	@StructurePortParam(isOutput = true, name = "Contents Busy", uid = "busy")
	public StructurePort outputBusy;
	
	/**
	 * True only while execute is walking. It is set before the walk and cleared both in the
	 * finally block and in the missing-directory branch.
	 */
	private boolean scanPending;
	
	/**
	 * Holds the paths accepted during the current walk, in visit order. It is cleared at the start
	 * of each scan and emptied into outputContent when the walk ends.
	 */
	private final ArrayList<String> scannedContent;
	
	/**
	 * Lower-cased extensions, and an empty list means every extension is accepted. An entry typed
	 * as ".jpg" keeps its dot, so it never equals what getFileExtension returns.
	 */
	private final ArrayList<String> validExtentions;
	
	/**
	 * Null until the Exclude Pattern port first changes, and while it is null no file is excluded.
	 * A pattern that fails to compile leaves the previous one in place.
	 */
	private Pattern excludePattern;
	
	public Deprecated_ListFilesUnit() {
		scanPending=false;
		scannedContent = new ArrayList<>();
		validExtentions = new ArrayList<>();
	}	

	public void onValueChanged(Variable<?> _port) {
		if(_port == inputExcludePattern ) {
			try {
				// An empty pattern compiles to one that fully matches only an empty name, so it
				// excludes nothing.
				excludePattern = Pattern.compile(inputExcludePattern.get());
			} catch(PatternSyntaxException e) {
				error("Failed to compile regex pattern '" + inputExcludePattern.get() + "'.");
			}
		}
		if(_port == inputExtensions ) {
			validExtentions.clear();
			String vext = inputExtensions.getStringValue();
			if(!vext.isEmpty()) {
				// Example: "JPG, png" becomes ["jpg", "png"]. An empty value leaves the list
				// empty, which turns the extension filter off.
				String[] vexts = vext.split(",");
				for(String ext : vexts) {
					validExtentions.add(ext.trim().toLowerCase());
				}	
			}
		}
	}
	
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FILE, UnitCategory.DEPRECATED };
	}

	@Override
	protected void setupPorts() {
		// Registers the listener that keeps excludePattern and validExtentions in step with their
		// input ports.
		setInputValueChangeListener(_port -> onValueChanged(_port));
	}


	@Override
	public void execute(Workflow _workflow) {
		
		// A call that arrives while a scan is pending returns at once without touching the
		// outputs.
		if(!scanPending) {
			// Made before the flag is set, so a path that cannot be made leaves later runs free.
			Path start_path = Paths.get(FileUtils.checkPath(inputPath.get(), _workflow ));
			scanPending = true;

			// All three outputs are cleared before the existence check, so a missing directory
			// also leaves them empty.
			outputContent.reset();
			outputSkipped.reset();
			outputBusy.reset();
			scannedContent.clear();
			
			if(Files.exists(start_path)) {
				try {
					if(inputRecurse.get()) {
						// The default options do not follow symbolic links. Directories reach
						// postVisitDirectory after their entries, so each directory is listed
						// after its contents, and the start directory itself comes last when
						// Output Directories is on.
						Files.walkFileTree(start_path, this);
					} else {
						// Depth 1 visits only the direct entries of the start directory;
						// subdirectories reach visitFile with their attributes rather than
						// postVisitDirectory, which visitFile hands them on to.
						Files.walkFileTree(start_path, EnumSet.noneOf(FileVisitOption.class), 1, this);
					}
		
					// Only a walk that finishes without an IOException fires the Done trigger.
					setDefaultOutputTrigger();
				} catch (IOException e) {
					error(e.getMessage());
				} finally {
					// This runs even after an IOException, so whatever was gathered before the
					// failure still reaches Contents Found, keyed file_0, file_1 and so on in
					// visit order.
					int index = 0;
					for(String s : scannedContent) {
						outputContent.addMember("file_" + index, s);
						++index;
					}
					scanPending = false;
				}
				
			} else {
				error("Directory does not exist: " + start_path);
				scanPending = false;
			}
		}
	}
	
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
       // Returning CONTINUE for every directory means the exclude pattern never prunes a subtree.
       // It filters only file names.
       Objects.requireNonNull(dir);
       Objects.requireNonNull(attrs);
       return FileVisitResult.CONTINUE;
	}

   @Override
   public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
    	// Directories arrive here at the depth limit and are treated like any other visited
    	// directory.
    	if(attr.isDirectory()) return postVisitDirectory(file, null);
    	if(inputOutputFiles.get()) {
    		
    		boolean matchExcludePattern = false;
    		if(excludePattern != null) {
    			// matches() needs the whole file name, not the path, to fit. With ".*\.tmp" the
    			// file "a.tmp" is excluded, while "tmp" excludes only a file named exactly tmp.
    			Matcher m = excludePattern.matcher(file.getFileName().toString());
    			matchExcludePattern = m.matches();
    		}
    		// Symbolic links, non-regular files, excluded names and hidden files are dropped
    		// without appearing in any output.
    		if (!attr.isSymbolicLink() && attr.isRegularFile()) {
    			if(!matchExcludePattern) {
    				if(!file.toFile().isHidden()) {
						// Files that FileUtils.isEntirelyWritten rejects for the configured delay
						// are reported as busy and never reach the extension filter.
						boolean is_written = FileUtils.isEntirelyWritten(file.toFile(), inputWriteCompletionDelay.get());
						if(!is_written) {
							appendBusyContent(file);
						} else {
							// A zero-length file also counts as busy, whatever its extension.
							if(file.toFile().length() > 0) {
								if(validExtentions.size()>0) {
									// Example: "/in/photo.JPG" yields "jpg", which is accepted
									// when the list holds "jpg". A file with a non-matching
									// extension goes to Contents Skipped.
									if(validExtentions.contains(getFileExtension(file.toString()))) {															
										scannedContent.add(file.toString());
									} else {
										appendSkippedContent(file);
									}
								} else {															
									scannedContent.add(file.toString());	
								}
							} else {
								appendBusyContent(file);
							}
						}
    				}
    			}
    		}
    	}
        return FileVisitResult.CONTINUE;
   }

   private void appendSkippedContent(Path _path) {
	   appendSkippedContent(_path.toString());
   }
   
   private void appendSkippedContent(String _string){
	   // The key takes the port's current size(), so skipped entries are numbered in the order
	   // they are added, separately from the found and busy keys.
	   String key = "file_" + outputSkipped.size();
	   outputSkipped.addMember(key, _string);
   }
      
   private void appendBusyContent(Path _path) {
	   appendBusyContent(_path.toString());
   }
   
   private void appendBusyContent(String _string){
	   String key = "file_" + outputBusy.size();
	   outputBusy.addMember(key, _string);
   }
   
   
   
   @Override
   public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
	   if(inputOutputDirectories.get()) {
		   // The exception argument is ignored, and visitFile passes null for it.
		   scannedContent.add(dir.toString());
	   }
       return FileVisitResult.CONTINUE;
   }

   @Override
   public FileVisitResult visitFileFailed(Path file, IOException exc) {
	   // Logging and continuing keeps one unreadable entry from stopping the walk. That entry
	   // appears in no output.
	   Logging.logException(exc);
       return FileVisitResult.CONTINUE;
   }
	   
    /**
     * Takes the text after the last dot and lower-cases it. A string with no dot, or a dot only at
     * index 0, gives an empty string. Example: "archive.tar.GZ" gives "gz" and ".profile" gives
     * "".
     */
    public static String getFileExtension( String filename ) {
        int i = filename.lastIndexOf('.');
        if( i > 0 ) {
            return filename.substring( i + 1 ).toLowerCase() ;
        } else {
            return "" ;
        }
    }	
}
