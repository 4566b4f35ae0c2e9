// Stand-in for android.test.InstrumentationTestCase (Android's old test library, not in android-all): UploadUtil extends
// it and overrides setUp; nothing else of it is used.
package android.test;

/**
 * Unlike Android's class, this stub does not extend JUnit's TestCase.
 */
public class InstrumentationTestCase {
	protected void setUp() throws Exception {
	}
}
