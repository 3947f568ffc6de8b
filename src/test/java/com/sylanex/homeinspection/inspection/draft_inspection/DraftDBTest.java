/*
 * Exercises DraftDB directly on the Robolectric application. A draft header stored by insertDraft
 * and its per-item answers from insertInspection are updated in place, read back by id, and
 * removed together by one call. A draft marked completed drops out of the draft list but stays
 * readable by id.
 */
package com.sylanex.homeinspection.inspection.draft_inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DraftDBTest {

    /**
     * The report number and template are fixed, so each test varies only the date and the client.
     */
    private static DraftModel draft(String date, String client) {
        DraftModel m = new DraftModel();
        m.setInspection_date(date);
        m.setReport_no("PIM1001");
        m.setClient_name(client);
        m.setTemplate_id("t1");
        return m;
    }

    @Test
    public void draftIsListedWithItsAnswersAndDeletedWhole() {
        DraftDB db = new DraftDB(RuntimeEnvironment.getApplication());
        db.insertDraft("100", draft("01-Dec-2026", "Ada"));
        db.insertInspection("100", "c1", "Roof", "1", "Exterior", "1", "", "1");
        db.insertInspection("100", "c2", "Door", "1", "Exterior", "1", "", "2");
        // Changes only the answer keyed c2 under draft 100, and the read below finds "3" there.
        db.updateInspectionCondition("100", "c2", "3");
        db.updateInspectionNote("100", "c1", "old", "cracked", "see photo");

        ArrayList<DraftModel> drafts = db.getDraftInspectionAll();
        assertEquals(1, drafts.size());
        assertEquals("Ada", drafts.get(0).getClient_name());
        assertEquals("100", drafts.get(0).getInspection_id());

        ArrayList<InspectionChkModel> answers = db.getStep2InspectionByID("100");
        assertEquals(2, answers.size());
        InspectionChkModel door = db.getInspectionModel("100", "c2").get(0);
        assertEquals("3", door.getCondition());
        assertEquals("cracked", db.getInspectionModel("100", "c1").get(0).getObservation());

        // One call removes both the header and its two answers.
        db.deleteInspectionAll("100");
        assertTrue(db.getDraftInspectionAll().isEmpty());
        assertTrue(db.getStep2InspectionByID("100").isEmpty());
    }

    @Test
    public void completedDraftLeavesTheDraftList() {
        DraftDB db = new DraftDB(RuntimeEnvironment.getApplication());
        db.insertDraft("200", draft("02-Dec-2026", "Bo"));
        // Completion hides the draft from getDraftInspectionAll, but getStep1InspectionByID still
        // returns its header.
        db.updateDraftCompleted("200");
        assertTrue(db.getDraftInspectionAll().isEmpty());
        assertEquals("Bo", db.getStep1InspectionByID("200").get(0).getClient_name());
    }
}
