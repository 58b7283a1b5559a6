// Stand-in for the maker's promotion/xmlparser library: the launcher screen's base. It shows the
// intro pages the subclass gives (layout ids, one per tap), then opens the main activity, tells
// the subclass and closes; with no pages it goes on at once.
package pd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public abstract class StartupActivity extends AppCompatActivity {

    private int page;

    /** Layout ids of the intro pages (may be empty). */
    public abstract ArrayList getPages();

    public abstract Class getMainActivityClass();

    public abstract void onStartupFinished();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage();
    }

    private void showPage() {
        ArrayList pages = getPages();
        if (pages == null || page >= pages.size()) {
            startActivity(new Intent(this, getMainActivityClass()));
            onStartupFinished();
            finish();
            return;
        }
        setContentView((Integer) pages.get(page));
        getWindow().getDecorView().setOnClickListener(this::nextPage);
    }

    private void nextPage(View view) {
        page++;
        showPage();
    }
}
