package shade.distupgrade.com.glide.util;

/**
 * Table names and property keys; the values are the literal names looked up, so they must not
 * change.
 */
public interface IChangeConstants extends IConstants {

    /**
     * Change request table
     */
    String CHANGE_REQUEST = "change_request";

    /**
     * Change task table
     */
    String CHANGE_TASK = "change_task";

    /**
     * Glide.change.advanced.approvals system property to enable advanced approvals for Change Requests
     */
    String CHANGE_REQUEST_ADVANCED_APPROVALS = "glide.change.advanced.approvals";

    /**
     * Glide.change.task.advanced.approvals system property to enable advanced approvals for Change Tasks
     */
    String CHANGE_TASK_ADVANCED_APPROVALS = "glide.change.task.advanced.approvals";
}
