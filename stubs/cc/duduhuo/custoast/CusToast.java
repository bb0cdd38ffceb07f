/*
 * Stand-in for the CusToast library (no registry serves it): init keeps the application and
 * showToast shows a short android.widget.Toast.
 */
package cc.duduhuo.custoast;

import android.app.Application;
import android.widget.Toast;

public class CusToast {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void showToast(String text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }
}
