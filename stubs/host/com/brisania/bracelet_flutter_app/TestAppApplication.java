// Host stand-in: the app's process as the test host starts it. Robolectric starts Test<Application> in place of the
// manifest's Application when such a class exists; this one is AppApplication itself, started after the charging
// base's address settings (obvifen.baseIp / obvifen.basePort, which LienBaseApplication reads once, when the
// Application first touches it) point at the base stand-in on 127.0.0.1 (FakeBase.settings()).
package com.brisania.bracelet_flutter_app;

public class TestAppApplication extends AppApplication {

    static {
        FakeBase.settings();
    }
}
