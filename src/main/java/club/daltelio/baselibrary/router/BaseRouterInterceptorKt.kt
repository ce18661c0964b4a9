package club.daltelio.baselibrary.router
