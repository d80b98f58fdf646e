/*
 * Walks a directory with Files.walkFileTree, using the class itself as the FileVisitor, and
 * publishes the accepted paths on a single Array output. A change listener rebuilds the exclude
 * regex and the extension list from their ports. visitFile applies them together with symlink,
 * regular-file and timing checks, directories reach postVisitDirectory, and execute hands the
 * gathered list to outputContent when the walk ends. A scanPending flag makes execute ignore calls
 * that arrive during a scan.
 */
package plugins.units.file;

import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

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

@UnitDoc(doc="Scans a given directory and outputs its contents as an Array.")
@UnitPluginImpl(name="Directory Scanner" , uid=450451767180579553L, version="1.0")
public class DirectoryScannerUnit extends UnitPlugin implements FileVisitor<Path> {
	protected static final long serialVersionUID = 450451767180579553L;
	
	@PortDoc(doc="Path of the directory which shall be scanned")
	@StringPortParam(isInput=true, name="Path", uid="path")
	public StringPort inputPath;
	@PortDoc(doc="If extensions are specified here, only these will be considered by the dir scanner")
	@StringPortParam(isInput=true, name="Valid Extentions", uid="vaex")
	public StringPort inputExtention;
	@PortDoc(doc="When enabled, subfolders will also be scanned")
	@BooleanPortParam(isInput=true, name="Recurse", uid="recu")
	public BooleanPort inputRecurse;
	@PortDoc(doc="When enabled, each file will be output separately")
	@BooleanPortParam(isInput=true, name="Output Files", uid="ofil")
	public BooleanPort inputOutputFiles;
	@PortDoc(doc="When enabled, each directory will be output separately")
	@BooleanPortParam(isInput=true, name="Output Directories", uid="odir")
	public BooleanPort inputOutputDirectories;
	@PortDoc(doc="Enabling this ignores empty files")
	@BooleanPortParam(isInput=true, name="Ignore Empty Files", uid="igne")
	public BooleanPort inputIgnoreEmptyFiles;
	@PortDoc(doc="Use a regular expression to exclude files which match the regex")
	@StringPortParam(isInput=true, name="Exclude Pattern", uid="iept")
	public StringPort inputExcludePattern;
	@PortDoc(doc="Found content")
	@ArrayPortParam(isOutput=true, name="Contents", uid="cont")
	public ArrayPort outputContent;

	/**
	 * Set for the length of a walk and cleared on every exit path of execute.
	 */
	private boolean scanPending;
	
	/**
	 * Replaced by a new list on each run rather than cleared, so the list handed to outputContent
	 * on an earlier run is never altered here.
	 */
	private ArrayList<Object> scannedContent;
	
	/**
	 * Lower-cased extension strings, and an empty list means no extension filter.
	 */
	private final ArrayList<Object> validExtentions;
	
	/**
	 * Null until the Exclude Pattern port changes. A pattern that fails to compile keeps the
	 * previous one.
	 */
	private Pattern excludePattern;
	
	public DirectoryScannerUnit() {
		scanPending=false;
		scannedContent = new ArrayList<>();
		validExtentions = new ArrayList<>();
	}	

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FILE, UnitCategory.DEPRECATED };
	}


	@Override
	public void setupPorts() {
		outputContent.setNoReset(true);
		setInputValueChangeListener(_port -> onValueChanged(_port));
	}

	
	public void onValueChanged(Variable<?> _port) {
		if(_port ==  inputExcludePattern) {
			try {
				excludePattern = Pattern.compile(inputExcludePattern.get());
			} catch(PatternSyntaxException e) {
				error("Failed to compile regex pattern '" + inputExcludePattern.get() + "'.");
			}
		}
		if (_port == inputExtention) {
			validExtentions.clear();
			String vext = inputExtention.getStringValue();
			if(!vext.isEmpty()) {
				// Example: "TIF, jpg" gives ["tif", "jpg"]. Entries are compared with
				// getFileExtension, whose result never includes the dot.
				String[] vexts = vext.split(",");
				for(String ext : vexts) {
					validExtentions.add(ext.trim().toLowerCase());
				}	
			}
		}
	}


	@Override
	public void execute(Workflow _workflow) {
		
		// A call during a pending scan returns without changing the output.
		if(!scanPending) {
			// Made before the flag is set, so a path that cannot be made leaves later runs free.
			Path start_path = Paths.get(FileUtils.checkPath(inputPath.get(), _workflow ));
			scanPending = true;
			
			scannedContent = new ArrayList<>();
			
			if(Files.exists(start_path)) {
				try {
					if(inputRecurse.get()) {
						// Without a depth limit, directories reach postVisitDirectory after their
						// entries. The start directory is therefore added last when Output
						// Directories is on.
						Files.walkFileTree(start_path, this);
					} else {
						Files.walkFileTree(start_path, EnumSet.noneOf(FileVisitOption.class), 1, this);
					}
					setDefaultOutputTrigger();
				} catch (IOException e) {
					error(e.getMessage());
				} finally {
					// This runs after an IOException too, so a partial list is still published,
					// but only a complete walk fires the output trigger.
					outputContent.setArrayValue(scannedContent);
					scanPending = false;
				}
				
			} else {
				// On this path setArrayValue is never called, so this run writes nothing to
				// Contents.
				error("Directory does not exist: " + start_path);
				scanPending = false;
			}
		}
	}
	
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
       // Every directory is entered. The exclude pattern and the extension filter apply only to
       // file names.
       Objects.requireNonNull(dir);
       Objects.requireNonNull(attrs);
       return FileVisitResult.CONTINUE;
	}

   @Override
   public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
    	// Without Recurse, subdirectories arrive here and are output as directories.
    	if(attr.isDirectory()) return postVisitDirectory(file, null);
    	if(inputOutputFiles.get()) {
    		
    		boolean matchExcludePattern = false;
    		if(excludePattern != null) {
    			Matcher m = excludePattern.matcher(file.getFileName().toString());
    			// The whole file name must match: with ".*\.bak" the file "x.bak" is excluded, but
    			// "x.bak.1" is not.
    			matchExcludePattern = m.matches();
    		}
    		if (!attr.isSymbolicLink()) {
    		    if (attr.isRegularFile()) {
    		    	if(!matchExcludePattern) {
	    		    	if(validExtentions.size()>0) {
	    		    		// Files with an unlisted extension are dropped without being reported.
	    		    		// Example: "/in/scan.TIF" gives "tif".
	    		    		if(!validExtentions.contains(getFileExtension(file.toString())))
		    		    		return FileVisitResult.CONTINUE;
	    		    	}	    		    	
	    		    	if(inputIgnoreEmptyFiles.get()) {
	    		    		// With Ignore Empty Files on, a file is kept only when
	    		    		// FileUtils.isEntirelyWritten accepts it with a fixed 3000 ms delay.
	    		    		if(FileUtils.isEntirelyWritten(file.toFile(), 3000)) {
	    		    			scannedContent.add(file.toString());	
	    		    		}
	    		    	} else {
	    		    		// Otherwise the file must pass FileUtils.isOlderThan with 1000 ms. A
	    		    		// file that fails is left out of this scan and not reported anywhere.
	    		    		if(FileUtils.isOlderThan(file.toFile(), 1000))
	    		    			scannedContent.add(file.toString());
	    		    	}
    		    	}
	    		} else {
	    		    // Entries that are neither symbolic links nor regular files are only logged.
	    		    // Symbolic links are dropped without a message.
	    		    info("Other: %s " + file);
	   		   }
    		}
    	}
        return FileVisitResult.CONTINUE;
   }

   @Override
   public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
	   if(inputOutputDirectories.get()) {
		   // The exception argument is ignored, and visitFile calls this with null.
		   scannedContent.add(dir.toString());
	   }
       return FileVisitResult.CONTINUE;
   }

   @Override
   public FileVisitResult visitFileFailed(Path file, IOException exc) {
	   // Logs and continues, so an unreadable entry is left out without ending the walk.
	   Logging.logException(exc);
       return FileVisitResult.CONTINUE;
   }
	   
    public static String getFileExtension( String filename ) {
        int i = filename.lastIndexOf('.');
        // Example: "notes.v2.TXT" gives "txt". No dot, or a dot only at index 0, gives an empty
        // string.
        if( i > 0 ) {
            return filename.substring( i + 1 ).toLowerCase() ;
        } else {
            return "" ;
        }
    }
}
