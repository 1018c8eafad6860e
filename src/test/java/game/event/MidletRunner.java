/*
 * Runs JUnit tests inside a headless MicroEmulator, so test classes and game code share the
 * emulator's device, record store and resources. The constructor hands JUnit a copy of the test
 * class loaded by a MIDlet class loader rather than the one JUnit passed in. load first sets up
 * the emulator context and device, then builds that loader over the data directory and the
 * compiled classes. It also installs the loader for MIDlet resource lookups.
 */
package game.event;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/* 在模拟器中运行测试：测试类与游戏由 MIDlet 类加载器载入，资源由它读取 */
public class MidletRunner extends BlockJUnit4ClassRunner
{
	// 测试写入地图与独立事件的目录
	static final File DATA = new File( "target/test-data" );

	public MidletRunner( Class test ) throws Exception
	{
		// The test class must come from the MIDlet loader so that its static references to game
		// classes reach the same classes the emulator runs.
		super( load( test ) );
	}

	private static Class load( Class test ) throws Exception
	{
		EmulatorContext context = new EmulatorContext()
		{
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			// The display takes the context itself, so it is built inside the context's own field
			// initializers.
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay( this );
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod()
			{
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager()
			{
				return fontManager;
			}

			public InputStream getResourceAsStream( String name )
			{
				// Resources are looked up through the loader of this anonymous class, which is the
				// runner's own loader.
				return getClass().getResourceAsStream( name );
			}

			public boolean platformRequest( String url )
			{
				// Every platform request is declined, so game code cannot open anything outside
				// the emulator.
				return false;
			}
		};
		// Asks for the in-memory record store and the default device location, with the J2SE
		// device class.
		new Common( context ).initParams( new ArrayList( Arrays.asList( new String[] { "--rms", "memory" } ) ),
				new DeviceEntry( "Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false ), J2SEDevice.class );
		// The directory is created before it goes on the class path; an existing directory is kept
		// as it is.
		DATA.mkdirs();
		MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
		config.setDelegationType( "delegating" );
		config.addAppClassPath( DATA.getPath() );
		config.addAppClassPath( "target/classes" );
		config.addAppClassPath( "target/test-classes" );
		// 只有游戏与测试的类由 MIDlet 类加载器载入，其余交给上级
		MIDletClassLoader loader = new MIDletClassLoader( MidletRunner.class.getClassLoader() )
		{
			protected synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
			{
				// Every other class, including JUnit's annotations, comes from the parent. If
				// @Test were loaded twice, the runner would not find the test methods. The resolve
				// flag is not passed on for classes the parent loads.
				return name.startsWith( "game." ) || name.startsWith( "current." ) ? super.loadClass( name, resolve ) : getParent().loadClass( name );
			}
		};
		loader.configure( config, true );
		// Game code that reads resources through this static field now finds files written under
		// target/test-data.
		MIDletResourceLoader.classLoader = loader;
		return loader.loadClass( test.getName() );
	}
}
