package shade.distupgrade.com.glide.script;

/**
 * Names shared by the classes that scripts run through.
 */
public interface IScriptConstants {
}
