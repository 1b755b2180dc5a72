package kd.epm.eb.spread.command.stylecontroller.styleset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.ExampleData;
import kd.epm.eb.example.ExampleHost;
import kd.epm.eb.spread.command.stylecontroller.FixSpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CellMarkerForAdjustDataColorControllerTest {

    private final CellMarkerForAdjustDataColorController controller = new CellMarkerForAdjustDataColorController();

    private String layout;

    @BeforeEach
    void load() throws Exception {
        ExampleData.load();
        layout = Files.readString(Path.of("example/layout.json"));
    }

    /** The cells that control colours on the example layout with its page members changed as given. */
    private List<String> marked(String page) throws Exception {
        EbSpreadManager spreadManager = ExampleHost.readLayout(layout.replace("\"Channel\": \"None\"", page));
        controller.control(new SpreadStyleControlContext(spreadManager));
        return ExampleHost.coloredCells(spreadManager);
    }

    @Test
    void controlMarksCellsWhoseMembersMatchAnAdjustment() throws Exception {
        // Rows E1, E2 and columns A1, A2 after one header row and column; Channel on None is left out.
        assertEquals(List.of("1:1 #DEE6FC", "2:2 #DEE6FC"), marked("\"Channel\": \"None\""));
    }

    @Test
    void controlFixAddsTheMatchedCellsOfEachAreaFromItsStartPoint() throws Exception {
        FixSpreadStyleControlContext context = new FixSpreadStyleControlContext(ExampleHost.readLayout(layout));
        controller.controlFix(context);
        // The area's range starts at column 3, row 0; its values start 1:1 further, rows E2, E1 and columns A1, A2.
        assertEquals("[{\"areas\":[{\"row\":1,\"col\":5,\"rowCount\":1,\"colCount\":1},{\"row\":2,\"col\":4,\"rowCount\":1,\"colCount\":1}],"
                + "\"style\":{\"bkc\":\"#DEE6FC\"}}]", SerializationUtils.toJsonString(context.getAreasStyles()));
    }

    @Test
    void aMissingRowMemberLeavesTheNextMembersOnTheirDimensions() throws Exception {
        // Row E1 has no Version member; E1 must still narrow the query as an Entity member.
        EbSpreadManager spreadManager = ExampleHost.readLayout(layout.replace("\"rowDims\": [\"Entity\"], \"rows\": [[\"E1\"], [\"E2\"]]",
                "\"rowDims\": [\"Version\", \"Entity\"], \"rows\": [[null, \"E1\"], [\"V1\", \"E2\"]]"));
        controller.control(new SpreadStyleControlContext(spreadManager));
        assertEquals(List.of("1:2 #DEE6FC", "2:3 #DEE6FC"), ExampleHost.coloredCells(spreadManager));
    }

    @Test
    void onlyTheWholeDimensionMapMatches() throws Exception {
        // With Channel on C1 the map holds Channel: only the adjustment of E1, A2 with C1 matches.
        assertEquals(List.of("1:2 #DEE6FC"), marked("\"Channel\": \"C1\""));
    }

    @Test
    void theQueryIsNarrowedByFixedDimensionMembersAndState() throws Exception {
        // The adjustment of E1, A1 stored under member E11, and the one of E2, A2 no longer in use.
        DB.update(DBRoute.of("epm"), "update t_eb_decomposeadjust set fentity = ? where fid = ?", new Object[]{102, 1});
        DB.update(DBRoute.of("epm"), "update t_eb_decomposeadjust set fstate = ? where fid = ?", new Object[]{"CLOSED", 2});
        assertEquals(List.of(), marked("\"Channel\": \"None\""));
    }
}
