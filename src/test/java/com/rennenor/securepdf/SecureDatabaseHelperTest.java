package com.rennenor.securepdf;

import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.model.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SecureDatabaseHelperTest extends TestSupport {

    @Test
    public void rowsKeepTheirFieldsNewestFirstAndChangeById() {
        SecureDatabaseHelper db = new SecureDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insert(doc("/s/a.pdf", "/d/a.pdf", "1", "pw", 2));
        db.insert(doc("/s/b.pdf", "/d/b.pdf", "0", "", 1));
        List<DocumentInfo> all = db.getAll();
        assertEquals(List.of("/s/b.pdf", "/d/b.pdf", "0", "", 1, 2), fields(all.get(0)));
        assertEquals(List.of("/s/a.pdf", "/d/a.pdf", "1", "pw", 2, 1), fields(all.get(1)));

        DocumentInfo first = all.get(1);
        first.setTaskId("/d/a(1).pdf");
        first.setDownloadUrl("4");
        db.update(first);
        db.deleteById(all.get(0).getFileSize());
        assertEquals(1, db.countAll());
        assertEquals(List.of("/s/a.pdf", "/d/a(1).pdf", "4", "pw", 2, 1), fields(db.getAll().get(0)));
        assertEquals(1, db.countByPath("/d/a(1).pdf"));
        assertEquals(0, db.countByPath("/d/b.pdf"));
    }

    private static DocumentInfo doc(String from, String to, String status, String password, int operation) {
        DocumentInfo d = new DocumentInfo();
        d.setFilePath(from);
        d.setTaskId(to);
        d.setDownloadUrl(status);
        d.setFileName(password);
        d.setPageCount(operation);
        return d;
    }

    private static List<Object> fields(DocumentInfo d) {
        return Arrays.asList(d.getFilePath(), d.getTaskId(), d.getDownloadUrl(), d.getFileName(),
                d.getPageCount(), d.getFileSize());
    }
}
