package ssg.dodladairy1;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Test base for the jobs run against the ERP stand-in: it is started before the app is (Constants
 * reads its address once), and each test starts from its seed.
 */
public abstract class WithErpServer {

    @BeforeClass
    public static void server() {
        ErpServer.start();
    }

    @Before
    public void seed() {
        ErpServer.reset();
    }
}
