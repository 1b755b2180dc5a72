-- Example data: one model (M1) with members in two Entity views, two templates, two task lists,
-- two schemes, a business model, users and adjustments. Loaded into the stand-in database.
insert into t_epm_model (fid, fshownumber, freporttype) values (1, 'M1', 'BGMD');
-- Dimension members (view 0 is a dimension's own tree; Entity view 5 is another tree).
insert into t_eb_member (fid, fmodelid, fdimension, fviewid, fnumber, fparentid) values
 (100, 1, 'Entity', 0, 'E', null), (101, 1, 'Entity', 0, 'E1', 100), (102, 1, 'Entity', 0, 'E11', 101), (103, 1, 'Entity', 0, 'E2', 100),
 (103, 1, 'Entity', 5, 'E2', null), (104, 1, 'Entity', 5, 'E21', 103), (101, 1, 'Entity', 5, 'E1', 103),
 (300, 1, 'Account', 0, 'A', null), (301, 1, 'Account', 0, 'A1', 300), (302, 1, 'Account', 0, 'A2', 300),
 (400, 1, 'BudgetPeriod', 0, 'P1', null), (500, 1, 'Version', 0, 'V1', null), (600, 1, 'DataType', 0, 'D1', null),
 (700, 1, 'Channel', 0, 'None', null), (701, 1, 'Channel', 0, 'C1', null);
-- Templates: 1 without variables, 2 with variables ($org, $acct), 3 without Entity, 4 with an Entity member
-- that the model lacks, 5 with no data.
insert into t_eb_reporttemplate (fid, fname, fmodelid, fvarbaseforeb, fdata) values
 (1, 'Plain', 1, '0', '{"Entity":["E1"],"Account":["A"]}'),
 (2, 'WithVar', 1, '1', '{"Entity":["$org"],"Account":["$acct"],"BudgetPeriod":["P1"]}'),
 (3, 'NoEntity', 1, '0', '{"Account":["A2"]}'),
 (4, 'UnknownEntity', 1, '1', '{"Entity":["E9"],"Account":["A1"]}'),
 (5, 'Old', 1, '0', null);
-- Tasks 11 and 12 (task list 1001) use template 1, task 12 also template 3, task 13 (task list 1002) template 2.
insert into t_eb_task (fid, ftasklistid) values (11, 1001), (12, 1001), (13, 1002);
insert into t_eb_taskreftemplate (fid, ftemplateid) values (11, 1), (12, 1), (12, 3), (13, 2);
insert into t_eb_taskprocess (ftaskid, forgid, forgviewid) values (11, 103, 5), (13, 101, 0);
-- Report schemes 2001 (template 1, org E1 in view 0) and 2002 (template 2, org E2 in view 5).
insert into t_eb_templateorg (fid, ftemplateid, fschemeid, forgid, forgnumber, fschemeorgviewid) values
 (1, 1, 2001, 101, 'E1', 0), (2, 2, 2002, 103, 'E2', 5);
insert into t_eb_reportvarvalue (fmodelid, ftasklistid, ftemplateid, fschemeid, fdimension, fvar, fmember) values
 (1, 1002, 2, null, 'Entity', '$org', 'E11'), (1, 1002, 2, null, 'Account', '$acct', 'A2'),
 (1, null, null, 2002, 'Account', '$acct', 'A1');
-- Business model BM1 of M1 resolves Entity in view 5; users for the import.
insert into t_eb_businessmodel (fid, fnumber, fmodel) values (51, 'BM1', 1);
insert into t_eb_businessmodelview (fbusinessmodelid, fdimension, fviewid) values (51, 'Entity', 5);
insert into t_bos_user (fid, fnumber) values (9001, 'u01'), (9002, 'u02');
-- Adjustments: hashcode is the dimension map's hashCode(), dimensionjson its JSON with keys sorted.
insert into t_eb_decomposeadjust (fid, fmodel, fstate, febdecomposeadjustsubtype, fentity, faccount, fversion, fdatatype, fhashcode, fdimensionjson) values
 (1, 1, 'USING', 'ADJUST', 101, 301, 500, 600, 2142911256, '{"Account":"A1","DataType":"D1","Entity":"E1","Version":"V1"}'),
 (2, 1, 'USING', 'ADJUST', 103, 302, 500, 600, 2142911254, '{"Account":"A2","DataType":"D1","Entity":"E2","Version":"V1"}'),
 (3, 1, 'USING', 'ADJUST', 101, 302, 500, 600, 251549636, '{"Account":"A2","Channel":"C1","DataType":"D1","Entity":"E1","Version":"V1"}');
