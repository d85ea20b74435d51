-- The bundled content database: the build turns this into assets/ralsaria.sqlite with sqlite3.
-- Readers read columns by position, so the column orders below are fixed. user and reminder are
-- as DataBaseHelper.onUpgrade creates them. Version 3 is DataBaseHelper's version.
PRAGMA user_version = 3;
BEGIN;
CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Name TEXT, Type INTEGER);
CREATE TABLE subcategory (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Name TEXT, CategoryId INTEGER);
CREATE TABLE question (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Question TEXT, Answer1 TEXT, Answer2 TEXT, Answer3 TEXT, Answer4 TEXT, CorrectIndex INTEGER, CategoryID TEXT, Flag INTEGER);
CREATE TABLE article (id INTEGER PRIMARY KEY NOT NULL, title TEXT, content TEXT, author TEXT, type INTEGER, categoryID INTEGER);
CREATE TABLE statics (id INTEGER PRIMARY KEY NOT NULL, testDate TEXT, totalQuestions INTEGER, totalTime INTEGER, userAnsweredCount INTEGER, userRightCount INTEGER, takenTime INTEGER, userID INTEGER, skippedCount INTEGER, wrongCount INTEGER, score TEXT, result TEXT);
CREATE TABLE user (ID INTEGER PRIMARY KEY  NOT NULL ,name TEXT,email TEXT,phoneno TEXT,password TEXT,favoriteQuestionIds TEXT DEFAULT (null) ,favoriteArticleIds TEXT DEFAULT (null) );
CREATE TABLE reminder (id INTEGER PRIMARY KEY  NOT NULL,reminderTime TEXT DEFAULT (null) ,message TEXT,type INTEGER NOT NULL  DEFAULT (1) ,userId INTEGER,notificationId INTEGER);

INSERT INTO category VALUES
(1, 'Current Affairs', 1),
(2, 'General Science', 1),
(3, 'History and Geography', 1),
(4, 'Reasoning', 1);

-- Current affairs: 1 and 2 hold the latest questions; a download moves them into 18.
INSERT INTO subcategory VALUES
(1, 'Latest National', 1),
(2, 'Latest International', 1),
(3, 'Physics', 2),
(4, 'Chemistry', 2),
(5, 'Biology', 2),
(6, 'World History', 3),
(7, 'World Geography', 3),
(18, 'Earlier Current Affairs', 1);

-- CorrectIndex counts from 1. Flag 1: all answers shuffled; flag 2: the fourth answer stays last.
INSERT INTO question VALUES
(1, 'Which institution issues banknotes in India?', 'Reserve Bank of India', 'State Bank of India', 'Ministry of Finance', 'Securities and Exchange Board of India', 1, '1', 1),
(2, 'Which body conducts elections to the Lok Sabha?', 'Election Commission of India', 'Supreme Court of India', 'Parliament of India', 'Union Public Service Commission', 1, '1', 1),
(3, 'In which year did the Goods and Services Tax come into force in India?', '2015', '2016', '2017', '2018', 3, '1', 1),
(4, 'Where are the headquarters of the United Nations?', 'Geneva', 'New York', 'Paris', 'Vienna', 2, '2', 1),
(5, 'Which organisation publishes the World Economic Outlook?', 'World Bank', 'World Trade Organization', 'International Monetary Fund', 'Asian Development Bank', 3, '2', 1),
(6, 'How many member states does the United Nations have?', '185', '191', '193', '195', 3, '2', 1),
(7, 'Which city hosted the 2012 Summer Olympic Games?', 'Beijing', 'London', 'Rio de Janeiro', 'Athens', 2, '18', 1),
(8, 'Which country hosted the 2010 FIFA World Cup?', 'Brazil', 'Germany', 'South Africa', 'Japan', 3, '18', 1),
(9, 'Which of these cities has hosted the Summer Olympic Games?', 'Tokyo', 'Paris', 'London', 'All of the above', 4, '18', 2),
(10, 'What is the SI unit of force?', 'Joule', 'Newton', 'Watt', 'Pascal', 2, '3', 1),
(11, 'What is the SI unit of electric current?', 'Volt', 'Ohm', 'Ampere', 'Coulomb', 3, '3', 1),
(12, 'About how fast does light travel in a vacuum?', '300000 km per second', '30000 km per second', '3000 km per second', '300 km per second', 1, '3', 1),
(13, 'Which instrument measures atmospheric pressure?', 'Thermometer', 'Barometer', 'Hygrometer', 'Ammeter', 2, '3', 1),
(14, 'Sound cannot travel through which of these?', 'Water', 'Steel', 'Air', 'A vacuum', 4, '3', 1),
(15, 'What is the SI unit of electrical resistance?', 'Ohm', 'Volt', 'Farad', 'Henry', 1, '3', 1),
(16, 'Which colour of visible light has the longest wavelength?', 'Violet', 'Blue', 'Green', 'Red', 4, '3', 1),
(17, 'Which of these is a form of energy?', 'Heat', 'Light', 'Sound', 'All of the above', 4, '3', 2),
(18, 'At what temperature does water boil at sea level?', '90 degrees Celsius', '100 degrees Celsius', '110 degrees Celsius', '120 degrees Celsius', 2, '3;4', 1),
(19, 'What is the SI unit of temperature?', 'Celsius', 'Fahrenheit', 'Kelvin', 'Rankine', 3, '3;4', 1),
(20, 'What is the chemical formula of water?', 'H2O', 'CO2', 'NaCl', 'O2', 1, '4', 1),
(21, 'What is the pH of pure water at 25 degrees Celsius?', '5', '7', '9', '14', 2, '4', 1),
(22, 'Which element has the chemical symbol Fe?', 'Lead', 'Tin', 'Iron', 'Fluorine', 3, '4', 1),
(23, 'Which gas makes up most of the air of the Earth?', 'Oxygen', 'Nitrogen', 'Carbon dioxide', 'Argon', 2, '4;7', 1),
(24, 'Which gas do plants take from the air for photosynthesis?', 'Oxygen', 'Nitrogen', 'Carbon dioxide', 'Hydrogen', 3, '5', 1),
(25, 'Which organ pumps blood through the human body?', 'Liver', 'Heart', 'Lungs', 'Kidney', 2, '5', 1),
(26, 'Which vitamin does the skin make in sunlight?', 'Vitamin A', 'Vitamin B12', 'Vitamin C', 'Vitamin D', 4, '5', 1),
(27, 'In which year did the Second World War end?', '1918', '1939', '1945', '1950', 3, '6', 1),
(28, 'Who was the first person to walk on the Moon?', 'Yuri Gagarin', 'Neil Armstrong', 'Buzz Aldrin', 'John Glenn', 2, '6', 1),
(29, 'In which country was the Great Wall built?', 'China', 'India', 'Japan', 'Korea', 1, '6;7', 1),
(30, 'Which is the largest ocean on Earth?', 'Atlantic Ocean', 'Indian Ocean', 'Arctic Ocean', 'Pacific Ocean', 4, '7', 1),
(31, 'Which is the largest continent by area?', 'Africa', 'Asia', 'Europe', 'North America', 2, '7', 1),
(32, 'In which mountain range does Mount Everest lie?', 'Andes', 'Alps', 'Himalayas', 'Rockies', 3, '7', 1);

INSERT INTO article VALUES
(1, 'Following the News for Exams', '<h3>Following the News</h3><p>Read one newspaper every day and note names, places and numbers.</p><ul><li>Keep a short weekly summary.</li><li>Revise it before each mock test.</li></ul>', 'Ralsaria Editors', 1, 1),
(2, 'Learning Science Units', '<h3>SI Units</h3><p>Many science questions ask for a unit. Learn the seven base units first: metre, kilogram, second, ampere, kelvin, mole and candela.</p>', 'Ralsaria Editors', 1, 2),
(3, 'Remembering Map Facts', '<h3>Maps</h3><p>Draw a rough world map and mark the oceans, continents and great mountain ranges. Drawing it again from memory fixes the facts.</p>', 'Ralsaria Editors', 1, 3),
(4, 'Tips for Reasoning Questions', '<h3>Reasoning</h3><p>Read the whole question before working. Rule out wrong answers first, and check the last answer against the question.</p>', 'Ralsaria Editors', 1, 4);

-- The app stores downloaded categories, subcategories and questions without their ids, so new
-- rows take the next id: these seeds make it 50 and 100, the ids the server's new content uses.
UPDATE sqlite_sequence SET seq = 49 WHERE name IN ('category', 'subcategory');
UPDATE sqlite_sequence SET seq = 99 WHERE name = 'question';
COMMIT;
