import java.io.File;

import com.glide.dist.upgrade.runner.DistUpgradeRunner;
import com.glide.dist.upgrade.runner.PrepareVerifyEnvironment;

/**
 * Plays the host's part in starting a distribution upgrade, and prints the runner's result.
 *
 * <pre>
 * RunDistUpgrade &lt;dist-zip&gt; &lt;current-dir&gt;
 *     the platform's part: the pre-transition check, then the upgrade
 * RunDistUpgrade --agent &lt;tmp-dir&gt; &lt;dist-zip&gt; &lt;current-dir&gt; &lt;token&gt; [&lt;java&gt;]
 *     the agent's part
 * </pre>
 */
public class RunDistUpgrade {

    public static void main(String[] args) {
        boolean result;
        // The agent form takes five or six arguments; a sixth names the java command, and without
        // it null goes to the builder.
        if (args.length >= 5 && args.length <= 6 && args[0].equals("--agent")) {
            File javaCommand = args.length == 6 ? new File(args[5]) : null;
            result = DistUpgradeRunner.Builder.forAgent(new File(args[1]), new File(args[2]), new File(args[3]),
                    args[4], javaCommand).build().runDistUpgrade();
        } else if (args.length == 2) {
            DistUpgradeRunner runner = DistUpgradeRunner.createForGlideWar(args[0], args[1]);
            // The pre-transition check runs on the same runner, before the upgrade.
            PrepareVerifyEnvironment.executePreTransitionWar(runner);
            result = runner.runDistUpgrade();
        } else {
            System.err.println("usage: RunDistUpgrade <dist-zip> <current-dir>");
            System.err.println("       RunDistUpgrade --agent <tmp-dir> <dist-zip> <current-dir> <token> [<java>]");
            // Exit code 2 marks bad usage, apart from 1 for a failed upgrade and 0 for success.
            System.exit(2);
            // This is never reached, but definite assignment needs it so result counts as set
            // below.
            return;
        }
        System.out.println("runDistUpgrade: " + result);
        System.exit(result ? 0 : 1);
    }
}
