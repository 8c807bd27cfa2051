/*
 * Holds an immutable set of FTP connection details: host, login, password and a target folder
 * name. Two instances are equal only when all four values match, null included.
 */
package ssg.dodladairy1.model;

import java.util.Objects;

public class FtpCredentials {
    private final String  host;
    private final String  username;
    private final String  password;
    private final String folderName;

    public FtpCredentials(String host, String username, String password, String folderName) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.folderName = folderName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FtpCredentials that = (FtpCredentials) o;
        return Objects.equals(host, that.host) && Objects.equals(username, that.username) && Objects.equals(password, that.password) && Objects.equals(folderName, that.folderName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, username, password, folderName);
    }

    /**
     * Only the folder name is printed, so logging an instance does not show the host, username or
     * password.
     */
    @Override
    public String toString() {
        return "FtpCredentials{" +
                "folderName='" + folderName + '\'' +
                '}';
    }
}
