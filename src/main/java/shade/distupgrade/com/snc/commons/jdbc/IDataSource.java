package shade.distupgrade.com.snc.commons.jdbc;

/**
 * A source of records that the platform connects to, such as a directory server.
 */
public interface IDataSource {
}
